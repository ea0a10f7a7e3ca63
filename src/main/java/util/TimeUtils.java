package util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Tests and builds of media Uris.
 */
public final class TimeUtils {

    /**
     * The path prefix of a file Uri into the app's assets.
     */
    private static final String ASSET_PREFIX = "/android_asset/";

    private TimeUtils() {
    }

    /**
     * The MediaStore Uri of the video or image with this id.
     */
    public static Uri toUri(long id, boolean isVideo) {
        Uri base = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.withAppendedId(base, id);
    }

    /**
     * True for file:///android_asset/... Uris.
     */
    public static boolean isAsset(Uri uri) {
        return isLocalFile(uri) && uri.getPath() != null && uri.getPath().startsWith(ASSET_PREFIX);
    }

    /**
     * True for a Uri that names a file directly: the file scheme or none.
     */
    public static boolean isLocalFile(Uri uri) {
        return uri != null && (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme()));
    }

    /**
     * The path inside the assets of an asset Uri.
     */
    static String assetPath(Uri uri) {
        return uri.getPath().substring(ASSET_PREFIX.length());
    }
}
