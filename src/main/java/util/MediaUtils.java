package util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.util.AppContextHolder;

/**
 * The camera's takes: where one is written, and handing a finished one to the media library.
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    /** An MP4 file of that name in the app's movies folder. */
    public static Uri outputUri(String name) {
        File folder = AppContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        return Uri.fromFile(new File(folder, name + ".mp4"));
    }

    /** Lists the take in the media library, so that galleries and players find it. */
    public static void prepare(Uri uri, Context context) throws IOException {
        File file = new File(uri.getPath());
        if (file.length() == 0) {
            throw new FileNotFoundException("no take at " + file);
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"video/mp4"}, null);
    }
}
