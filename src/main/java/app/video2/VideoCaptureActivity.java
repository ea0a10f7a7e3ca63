/*
 * Drives the video-recording form of the camera screen on top of BaseCaptureActivity, recording
 * through a RecordingCameraView into a chosen output Uri. initViews selects the starting filter
 * and frame and resolves the Uri, and initPreview builds the toolbar controls. toggleRecording
 * queues a start or stop on the camera view. The view reports back through onRecordChange, which
 * updates the buttons and timer on the UI thread and, once the take is written, either returns the
 * Uri or opens a preview.
 */
package app.video2;

import capture.BaseCaptureActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera2.RecordingCameraView;

import res.CameraDrawables;
import res.CameraIds;
import res.CameraLayouts;

import filter.FilterLayer;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import routes.ActivityRoutes;

import logging.Logger;

import util.MediaUtils;

import base.HostActivity;

import reporting.ErrorReporter;

/**
 * Helper of the camera screen that records video
 */
public class VideoCaptureActivity extends BaseCaptureActivity {
    /**
     * Timer state for the on-screen elapsed-time label. A new Timer is created for each recording
     * and cancelled when the screen returns to idle.
     */
    private Timer timer;
    private long elapsedMillis;
    private TextView timerText;

    protected ImageButton recordButton;
    protected Uri outputUri;
    protected boolean recording;

    private ImageButton retakeButton;
    private ImageButton confirmButton;

    public VideoCaptureActivity(HostActivity act) {
        super(act);
    }

    @Override
    protected void createOperation() {
        // startRecording and stopRecording cast cameraView to RecordingCameraView, so it must be
        // created here before either runs.
        cameraView = new RecordingCameraView(activity, this, debugLog);
    }

    @Override
    protected void initViews() {
        super.initViews();
        placeholder = activity.getResources().getDrawable(CameraDrawables.placeholder);

        recordButton = activity.findViewById(CameraIds.record);
        // filters must hold at least one entry or get(0) throws; an empty frame list leaves the
        // frame null.
        currentFilter = filters.get(0);
        currentFrame = frames.size() > 0 ? frames.get(0) : null;
        Intent intent = activity.getIntent();
        // A caller-supplied path wins; when it is absent or null, the fallback below builds a
        // default output Uri.
        if (intent != null && intent.hasExtra("INTENT_OUT_PATH")) {
            String outPath = intent.getStringExtra("INTENT_OUT_PATH");
            if (outPath != null) {
                outputUri = Uri.fromFile(new File(outPath));
            }
        }
        if (outputUri == null) {
            outputUri = MediaUtils.outputUri("output_video_camera");
        }
    }

    protected void startRecording() {
        ((RecordingCameraView) cameraView).queueStartRecord(outputUri);
        updateState();
        recording = true;
    }

    protected void stopRecording() {
        ((RecordingCameraView) cameraView).queueStopRecord();
        updateState();
        recording = false;
    }

    @Override
    protected void initPreview() {
        activity.setSupportActionBar(panel);

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        panel.setContentInsetsAbsolute(0, 0);

        // Inflate the controls row and keep references to its views
        controlsView = activity.getLayoutInflater().inflate(CameraLayouts.controls, new LinearLayout(activity), false);
        panel.addView(controlsView);

        retakeButton = controlsView.findViewById(CameraIds.retake);

        confirmButton = controlsView.findViewById(CameraIds.confirm);

        timerText = controlsView.findViewById(CameraIds.timer);
        // The timer label stays hidden until recording starts.
        timerText.setVisibility(View.GONE);

        controlsView.findViewById(CameraIds.optionExtra).setVisibility(View.GONE);
        controlsView.findViewById(CameraIds.optionSetting).setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected(int position) {
        FilterLayer layer = layers.get(position);
        // Only in mode 1 does the selected layer replace the current filter; the base class
        // handles the rest of the selection.
        if (mode == 1) {
            currentFilter = layer;
        }
        super.onItemSelected(position);
    }

    @Override
    protected void onCaptureRequested() {
        // While recording, a capture request stops the recording instead of running the base
        // capture.
        if (recording) {
            toggleRecording();
        } else {
            super.onCaptureRequested();
        }
    }

    /**
     * Handle click event on buttons
     *
     * @param id ID of the clicked button
     */
    @Override
    public void onButtonClick(int id) {
        Logger.debug("CameraBaseHelper", "onBtnClick()");
        // Photo action and photo option clicks are ignored on this video screen.
        if (id != CameraIds.photoAction && id != CameraIds.photoOption) {
            super.onButtonClick(id);
        }
    }

    @Override
    public void toggleRecording() {
        if (!recording) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    @Override
    public void reloadOperation() {
        // Clears the current selection, then re-picks the filter and frame from their lists and
        // pushes both to the camera view.
        clearSelection();
        currentFilter = pickSelected(filters);
        currentFrame = pickSelected(frames);
        applyOperation();
    }

    @Override
    public void applyOperation() {
        cameraView.setOperation(currentFilter, currentFrame);
    }

    @Override
    public void onRecordChange(final int status) {
        Logger.debug("CameraBaseHelper", "onRecordChange() status:" + status);
        // The status can arrive off the UI thread, so the view changes are posted to it.
        activity.runOnUiThread(() -> {
            resetButtons();
            // 2 shows the recording state, 3 (the start failed) and 4 (the take is written) go
            // back to the idle state; only 4 ends the flow with the take.
            switch (status) {
                case 2:
                    showRecordingState();
                    break;

                case 3:
                    // startRecording already set recording to true, so a failed start must reset
                    // it or the next toggle would try to stop.
                    recording = false;
                    onRecordStopped();
                    break;

                case 4:
                    showIdleState();
                    finishWithResult(outputUri);
                    break;

                default:
            }
        });
    }

    /**
     * Called when a start fails; subclasses can override it to react beyond returning to idle.
     */
    protected void onRecordStopped() {
        showIdleState();
    }

    protected void showRecordingState() {
        recordButton.setImageResource(CameraDrawables.recordStop);
        if (confirmButton != null) {
            confirmButton.setVisibility(View.GONE);
        }
        if (retakeButton != null) {
            retakeButton.setVisibility(View.GONE);
        }

        if (timerText != null) {
            timerText.setVisibility(View.VISIBLE);

            // The Timer fires immediately and then every 100 ms. Each tick adds 100 before the
            // label is drawn, so the first label reads "00.1 s", and 12300 ms reads "12.3 s".
            timer = new Timer();
            // The count restarts at zero for each recording.
            elapsedMillis = 0;
            timer.schedule(new TimerTask() {
                private void updateTimerText() {
                    timerText.setText(String.format("%02d.%d s", elapsedMillis / 1000, elapsedMillis % 1000 / 100));
                }

                @Override
                public void run() {
                    // The count is updated on the Timer thread and read on the UI thread when the
                    // label is drawn.
                    elapsedMillis = elapsedMillis + 100;
                    activity.runOnUiThread(() -> updateTimerText());
                }
            }, 0, 100);
        }
    }

    protected void showIdleState() {
        recordButton.setImageResource(CameraDrawables.recordStart);
        if (retakeButton != null) {
            retakeButton.setVisibility(View.VISIBLE);
        }
        if (confirmButton != null) {
            confirmButton.setVisibility(View.VISIBLE);
        }

        if (timerText != null) {
            timerText.setVisibility(View.GONE);
            if (timer != null) {
                // Cancelling stops further ticks; the Timer itself is not reused, since each
                // recording creates a new one.
                timer.cancel();
            }
        }
    }

    protected void finishWithResult(Uri uri) {
        // When the screen was opened for a result, the Uri goes back with RESULT_OK and the screen
        // closes; otherwise the recording opens in the preview screen.
        if (returnsResult) {
            Intent intent = new Intent();
            intent.setData(uri);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            openPreview(outputUri);
        }
    }

    protected void openPreview(Uri uri) {
        try {
            // If preparation fails, the error is reported but the preview still opens.
            MediaUtils.prepare(uri, context);
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        Intent intent = new Intent(activity, ActivityRoutes.previewActivity);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
