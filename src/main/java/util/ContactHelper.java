package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.StringRes;
import app.util.AppInfo;

/**
 * Feedback by email to the support address.
 */
public final class ContactHelper {

    private ContactHelper() {
    }

    /**
     * Opens the user's mail app with a message to the support address. subject and message may
     * be null (the app's name and an empty text are used); infoLevel 1 adds the app's version to
     * the text, 2 also the Android version and the device model.
     */
    public static void sendFeedback(Context context, String subject, int infoLevel, String message) {
        StringBuilder text = new StringBuilder(message != null ? message : "");
        if (infoLevel >= 1) {
            text.append("\n\n").append(AppInfo.INSTANCE.getAppName(context)).append(' ')
                    .append(FileUtils.getPackageInfo(context).versionName);
        }
        if (infoLevel >= 2) {
            text.append("\nAndroid ").append(Build.VERSION.RELEASE).append(", ").append(Build.MANUFACTURER)
                    .append(' ').append(Build.MODEL);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(StringRes.contact_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject != null ? subject : AppInfo.INSTANCE.getAppName(context) + " feedback");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FileUtils.showToast(context, "No email app found");
        }
    }
}
