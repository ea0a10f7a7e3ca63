package recorder;

import android.net.Uri;

import java.io.IOException;

/**
 * Records the picture of a GL view, frame by frame, with the sound of the microphone, to a video
 * file. Its calls run on the view's GL thread.
 */
public interface VideoRecorder {

    /** Status 2: a take started; 3: the take failed and its file is gone; 4: the take is written. */
    interface Listener {
        void onStatusChange(int status);

        /** Draws the view's picture into the recorder's frame. */
        void drawPreview();
    }

    void setListener(Listener listener);

    /** Set up, with no take yet. */
    boolean isReady();

    /** Between two takes. */
    boolean isPaused();

    boolean isRecording();

    void setOutputUri(Uri outputUri);

    Uri getOutputPath();

    void setSize(int width, int height);

    void startRecording() throws IOException;

    void cancelRecording();

    void stopRecording();

    /** The view drew the camera frame of this time (ns): the take gets it once. */
    void onFrame(long timestampNs);
}
