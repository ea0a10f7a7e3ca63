package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions: the camera, the microphone and the media the editor reads.
 */
public final class PermissionHelper {

    public static final int REQUEST_PERMISSIONS = 1;
    public static final int REQUEST_WRITE_PERMISSION = 2;

    private PermissionHelper() {
    }

    private static String[] requiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO};
        }
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private static boolean granted(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Activity activity) {
        for (String permission : requiredPermissions()) {
            if (!granted(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions that are still missing; the answer comes to the activity's
     * onRequestPermissionsResult. With write, the storage write permission is asked as well.
     */
    public static void requestPermissions(Activity activity, boolean write) {
        String[] permissions = requiredPermissions();
        if (write && !isWritePermissionGranted(activity)) {
            permissions = java.util.Arrays.copyOf(permissions, permissions.length + 1);
            permissions[permissions.length - 1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        activity.requestPermissions(permissions, write ? REQUEST_WRITE_PERMISSION : REQUEST_PERMISSIONS);
    }

    /**
     * From API 29 on, apps write their own files without a permission, so it always holds there.
     */
    public static boolean isWritePermissionGranted(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || granted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestWritePermission(Activity activity, boolean withOthers) {
        if (withOthers) {
            requestPermissions(activity, true);
            return;
        }
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
    }
}
