package util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import app.util.AppContextHolder;

/**
 * Finds the file behind a media Uri, so native code and players can read it by path.
 */
public final class UriPathResolver {

    private UriPathResolver() {
    }

    /**
     * The file path of a file Uri, or the data column of a content Uri; null when there is none.
     */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = AppContextHolder.getContext().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            // A provider without a data column has no path to give.
        }
        return null;
    }

    /**
     * The file Uri of the readable file behind uri, or uri itself when there is none.
     */
    public static Uri resolve(Uri uri) {
        String path = getPath(uri);
        if (path != null && new File(path).canRead()) {
            return Uri.fromFile(new File(path));
        }
        return uri;
    }
}
