/*
 * Exports a MediaItem to MP4 on a new background thread and then calls back. exportVideo acts only
 * when exportState is 0. It reuses a non-empty output file named by the item id, setting outputUri
 * and state 1. Otherwise it runs a MediaExporter, cancels and reports it on error, and releases it
 * in finally. The callback runs on the export thread whether the export succeeded or not.
 */
package app.draft;

import android.net.Uri;

import java.io.File;

import app.export.Exporter;
import app.export.MediaExporter;
import media.MediaItem;
import reporting.ErrorReporter;
import util.FileUtils;
import logging.Logger;

public class ProjectVideoUtils {

    private static void exportThenNotify(MediaItem mediaItem, int canvasHeight, ExportCallback callback) {
        exportVideo(mediaItem, canvasHeight);
        callback.onExportDone();
    }

    private static void exportVideo(MediaItem mediaItem, int canvasHeight) {
        if (mediaItem.exportState != 0) {
            return;
        }
        File localOut = FileUtils.getExternalFile(mediaItem.id + ".mp4", false);
        // A zero-length file counts as absent and is exported again.
        if (localOut.exists() && localOut.length() > 0) {
            mediaItem.outputUri = Uri.fromFile(localOut);
            mediaItem.exportState = 1;
            return;
        }
        Exporter exporter = null;
        try {
            exporter = new MediaExporter(mediaItem, canvasHeight);
            exporter.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (exporter != null) {
                exporter.cancel();
            }
            ErrorReporter.report(e);
        } finally {
            if (exporter != null) {
                exporter.release();
            }
            Logger.log("P2VUtils", mediaItem.toString());
        }
    }

    public static void exportAsync(MediaItem mediaItem, int canvasHeight, ExportCallback callback) {
        // The callback is invoked on this new thread, not on the caller's thread.
        new Thread(() -> exportThenNotify(mediaItem, canvasHeight, callback)).start();
    }


    public interface ExportCallback {

        void onExportDone();
    }
}
