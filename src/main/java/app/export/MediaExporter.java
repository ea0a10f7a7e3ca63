package app.export;

import android.graphics.Bitmap;
import android.net.Uri;

import com.android.jni.FrameRecorder;
import com.android.jni.YuvImage;

import java.io.File;
import java.io.IOException;

import util.FileUtils;
import media.MediaItem;
import util.BitmapDecoder;

/**
 * Exports a picked photo as a still MP4 of the canvas height: the photo is its one frame. The file
 * is <id>.mp4 in the app's external files; once written, the item's outputUri points at it and its
 * exportState is 1.
 */
public class MediaExporter extends Exporter {
    private final MediaItem mediaItem;
    private final int canvasHeight;
    private final File output;
    private FrameRecorder recorder;
    private YuvImage frame;

    public MediaExporter(MediaItem mediaItem, int canvasHeight) {
        this.mediaItem = mediaItem;
        this.canvasHeight = canvasHeight;
        output = FileUtils.getExternalFile(mediaItem.id + ".mp4", true);
    }

    @Override
    public void start() throws IOException {
        Bitmap photo = BitmapDecoder.decode(mediaItem.uri, canvasHeight * 4, canvasHeight);
        if (photo == null) {
            throw new IOException("Can't read " + mediaItem.uri);
        }
        // The encoder takes even sizes only.
        int height = canvasHeight + canvasHeight % 2;
        int width = Math.round(photo.getWidth() * height / (float) photo.getHeight());
        frame = YuvImage.createFromBitmap(Bitmap.createScaledBitmap(photo, width + width % 2, height, true));
        recorder = new FrameRecorder();
        recorder.start(output.getPath(), false, frame.getWidth(), frame.getHeight());
        recorder.record(0, frame);
        recorder.flush();
        mediaItem.outputUri = Uri.fromFile(output);
        mediaItem.exportState = 1;
    }

    @Override
    public void cancel() {
        output.delete();
    }

    @Override
    public void release() {
        if (frame != null) {
            frame.release();
        }
        if (recorder != null) {
            recorder.release();
        }
    }
}
