/*
 * Creates an MP4 MediaMuxer for an output Uri. From Oreo on, it opens the Uri read-write through
 * the content resolver and builds the muxer on the file descriptor. On older versions it needs a
 * plain file path from the Uri. Returns null when neither a descriptor nor a path is available.
 */
package app.draft;

import android.content.Context;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;

import app.util.AppContextHolder;
import app.util.AppInfo;

public class MuxerFactory {
    public static MediaMuxer createMuxer(Uri uri) throws IOException {
        Context context = AppContextHolder.getContext();
        MediaMuxer muxer = null;
        if (AppInfo.sdk.isAtLeastOreo()) {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
            if (pfd != null) {
                FileDescriptor fd;
                try {
                    fd = pfd.getFileDescriptor();
                    muxer = new MediaMuxer(fd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    pfd.close();
                } catch (Throwable e) {
                    // Closes the descriptor on failure as well. A close error is attached as
                    // suppressed, so the original error is the one rethrown.
                    try {
                        pfd.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                    throw e;
                }
            }
            if (pfd != null) {
                pfd.close();
            }
        } else {
            if (uri != null && uri.getPath() != null) {
                muxer = new MediaMuxer(uri.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
        }
        return muxer;
    }
}
