/*
 * Builds a themed alert dialog. The first constructor reports the chosen button by filling arg1 of
 * the given Message and sending it to its target. The second constructor shows only a positive
 * button with no listener and sends nothing.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.video.ThemeRes;

import reporting.ErrorReporter;

public final class ConfirmDialog extends MaterialAlertDialogBuilder {

    /**
     * Set only after a send succeeds, so at most one button result is sent; after a failed send, a
     * later click tries again.
     */
    private boolean handled;
    /**
     * Only the first constructor sets this; it stays null for the second.
     */
    private Message callback;

    public ConfirmDialog(Context context, int titleId, int messageId, int negativeId, int positiveId, Message callback) {
        super(context, ThemeRes.theme);
        Intrinsics.checkNotNullParameter(context, "context");
        setTitle(titleId);
        setMessage(context.getString(messageId));
        // Both buttons send the same Message; only arg1 tells them apart.
        setPositiveButton(positiveId, (dialog, which) -> onPositiveClicked(ConfirmDialog.this, dialog, which));
        setNegativeButton(negativeId, (dialog, which) -> onNegativeClicked(ConfirmDialog.this, dialog, which));
        this.callback = callback;
    }

    public ConfirmDialog(Context context, String title, String message, String positiveText) {
        super(context, ThemeRes.theme);
        Intrinsics.checkNotNull(context);
        setTitle(title);
        setMessage(message);
        setPositiveButton(positiveText, null);
    }

    /**
     * A null callback makes checkNotNull throw; the catch reports it and handled stays false.
     */
    private static final void onPositiveClicked(ConfirmDialog confirmDialog, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(confirmDialog, "confirmDialog");
        if (!confirmDialog.handled) {
            try {
                Message message = confirmDialog.callback;
                Intrinsics.checkNotNull(message);
                message.arg1 = DialogInterface.BUTTON_POSITIVE;
                // A Message can be sent only once, which the handled check above protects.
                message.sendToTarget();
                confirmDialog.handled = true;
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }

        }
    }

    /**
     * Mirrors onPositiveClicked but puts BUTTON_NEGATIVE in arg1.
     */
    private static final void onNegativeClicked(ConfirmDialog confirmDialog, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(confirmDialog, "confirmDialog");
        if (!confirmDialog.handled) {
            try {
                Message message = confirmDialog.callback;
                Intrinsics.checkNotNull(message);
                message.arg1 = DialogInterface.BUTTON_NEGATIVE;
                message.sendToTarget();
                confirmDialog.handled = true;
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }

    }
}
