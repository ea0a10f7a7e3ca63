package util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

import app.util.AppContextHolder;
import reporting.ErrorReporter;

/**
 * Thumbnails of pictures and videos for the picker grids and media lists.
 */
public final class BitmapLoader {

    /**
     * The longer side of a thumbnail.
     */
    private static final int THUMBNAIL_SIZE = 512;

    private BitmapLoader() {
    }

    /**
     * A thumbnail of the picture, or of the video's first frame, at uri; null when it can't be
     * read.
     */
    public static Bitmap decodeUri(Uri uri, boolean isVideo) {
        if (!isVideo) {
            return BitmapDecoder.decode(uri, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (TimeUtils.isLocalFile(uri)) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(AppContextHolder.getContext(), uri);
            }
            return BitmapScaler.scale(retriever.getFrameAtTime(0), THUMBNAIL_SIZE);
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * A thumbnail of the picture file at path.
     */
    public static Bitmap decodePath(String path) {
        return decodeUri(Uri.fromFile(new File(path)), false);
    }
}
