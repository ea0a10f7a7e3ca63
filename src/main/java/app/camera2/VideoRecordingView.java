/*
 * Extends the recording view to keep the output location of each finished clip in a list, adding
 * it when status 4 arrives, and lets the caller delete the newest clip's file.
 */
package app.camera2;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import callback.ViewCallback;

public class VideoRecordingView extends RecordingCameraView {

    /**
     * Held in arrival order; getVideoPaths returns this list itself, so callers see later
     * additions and can change it.
     */
    private final List<Uri> videoPaths = new ArrayList<>();

    public VideoRecordingView(Context context, ViewCallback viewCallback, StringBuilder error) {
        super(context, viewCallback, error);
    }

    public void deleteLastVideo() {
        // Removes the last entry first; on an empty list remove throws IndexOutOfBoundsException,
        // so callers must make sure a clip is held.
        Uri lastVideo = videoPaths.remove(videoPaths.size() - 1);
        if (lastVideo != null) {
            File file = new File(lastVideo.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public List<Uri> getVideoPaths() {
        return videoPaths;
    }

    @Override
    public void onStatusChange(int status) {

        switch (status) {
            case 4:
                Logger.debug("CameraGLSV", "recorder.getOutputPath() " + recorder.getOutputPath());
                // Status 4 appends the recorder's current output location; every status, including
                // 4, then reaches the base handler.
                videoPaths.add(recorder.getOutputPath());
            default:
                break;
        }

        super.onStatusChange(status);
    }
}
