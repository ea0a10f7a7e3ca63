package app.util;

import android.content.Context;
import android.os.Build;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.video.ThemeRes;

/**
 * Facts about the app and the system it runs on, reached the way a Kotlin object's callers reach
 * them: AppInfo.INSTANCE, AppInfo.sdk and AppInfo.Companion.
 */
public final class AppInfo {

    public static final AppInfo INSTANCE = new AppInfo();
    public static final Sdk sdk = new Sdk();

    private AppInfo() {
    }

    /**
     * The app's label from the manifest.
     */
    public CharSequence getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public static final class Sdk {

        private Sdk() {
        }

        public boolean isAtLeastOreo() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        }
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * A dialog builder in the app's dialog theme with the title and message set; the caller
         * adds its buttons and shows it.
         */
        public static MaterialAlertDialogBuilder createDialog(Context context, int titleRes, int messageRes) {
            return new MaterialAlertDialogBuilder(context, ThemeRes.theme).setTitle(titleRes).setMessage(messageRes);
        }
    }
}
