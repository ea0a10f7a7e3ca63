/*
 * Drives a capture screen that plays prepared audio or video alongside camera recording. The
 * constructor writes fixed timer and camera preferences and creates the player. initViews records
 * headphone state, reads the media path, video flag and start time from the launching intent, and
 * prepares the player on the UI thread. A capture request without headphones, while the player is
 * prepared and before the user has answered, opens a dialog. Its positive and negative buttons set
 * useFrontCamera, mark the user as confirmed and re-enter onCaptureRequested, which then proceeds
 * to the superclass. Recording start plays the player and recording stop releases it.
 */
package app.camera;

import android.content.DialogInterface;
import android.view.View;

import app.audio.HeadphoneDetector;
import app.video2.VideoCaptureActivity;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import reporting.ErrorReporter;
import base.HostActivity;
import layout.LayoutAdjuster;
import logging.Logger;
import app.player.AcapellaPlayerManager;
import app.prefs.Preferences;
import app.video.AppResources;
import app.video.DialogStrings;
import app.video.PlayerActivity;
import app.video.ThemeRes;

public final class AcapellaCameraHelper extends VideoCaptureActivity {

    private AcapellaPlayerManager player;
    /**
     * Passed to player.play when recording starts; it is true by default, stays true with the
     * positive button and becomes false with the negative one.
     */
    private boolean useFrontCamera = true;
    /**
     * Holds the container height seen on the first layout pass, so later passes scale from it and
     * the 80% reduction does not compound.
     */
    private float previewHeight;
    /**
     * Set by onBackPressed and never cleared here; once true, startRecording returns without
     * recording or playing.
     */
    private boolean backPressed;
    /**
     * Read once in initViews; nothing in this class refreshes it if headphones are plugged in
     * later.
     */
    private boolean headphonesPlugged;
    /**
     * Set by either dialog button, so the next onCaptureRequested skips the dialog and goes
     * straight to the superclass.
     */
    private boolean userConfirmed;

    public AcapellaCameraHelper(PlayerActivity acapellaCaptureActivity) {
        super(acapellaCaptureActivity);
        Intrinsics.checkNotNullParameter(acapellaCaptureActivity, "acapellaCaptureActivity");
        // Each of the three Preferences lookups is null-guarded: the timer id is set to 1 and the
        // camera id to 0, then the id read back is logged, or null if no instance exists.
        Preferences pref = Preferences.getInstance();
        if (pref != null) {
            pref.putInt("PREF_TIMER_ID", 1);
        }
        Preferences prefs = Preferences.getInstance();
        if (prefs != null) {
            prefs.setCameraId(0);
        }
        Preferences current = Preferences.getInstance();
        Integer cameraId = current == null ? null : current.getCameraId();
        Logger.debug("CameraBaseHelper", Intrinsics.stringPlus("cameraId: ", cameraId));
        player = new AcapellaPlayerManager(acapellaCaptureActivity);
    }

    /**
     * Exceptions from prepare are printed and reported but not rethrown, so the screen keeps
     * running after a failed preparation.
     */
    private static final void preparePlayer(
            AcapellaCameraHelper helper,
            String audioPath,
            long startTimeUs,
            boolean isVideo
    ) {
        Intrinsics.checkNotNullParameter(helper, "");
        try {
            helper.player.prepare(audioPath, startTimeUs, isVideo);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    private static final void updatePreviewSize(AcapellaCameraHelper helper) {
        Intrinsics.checkNotNullParameter(helper, "");
        float w = helper.previewContainer.getWidth();
        float h = helper.previewContainer.getHeight();
        // A stored height of zero means no height has been captured yet, so the current container
        // height becomes the baseline.
        if (helper.previewHeight == 0.0F) {
            helper.previewHeight = h;
        }
        // With a prepared video the preview gets 80% of the baseline, e.g. a first height of 1000
        // gives 800 on every pass; otherwise the current height is used as is.
        float targetHeight = helper.player.isVideoPrepared() ? helper.previewHeight * 0.8F : h;
        helper.previewView.setWhRatio(helper.aspectRatio);
        LayoutAdjuster.adjust(
                helper.previewContainer,
                w,
                targetHeight,
                helper.aspectRatio,
                helper.previewContainer,
                helper.previewView
        );
    }

    private final void showConfirmDialog() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, ThemeRes.theme);
        builder.setTitle(DialogStrings.confirmTitle);
        builder.setMessage(DialogStrings.confirmMessage);
        builder.setPositiveButton(DialogStrings.confirmYes, (dialog, which) -> onPositiveClick(AcapellaCameraHelper.this, dialog, which));
        builder.setNegativeButton(DialogStrings.confirmNo, (dialog, which) -> onNegativeClick(AcapellaCameraHelper.this, dialog, which));
        // The neutral button only dismisses and leaves both flags unchanged, so the next capture
        // request shows the dialog again.
        builder.setNeutralButton(
                android.R.string.cancel, (dialog, which) -> onCancelClick(dialog, which));
        builder.show();
    }

    private static final void onPositiveClick(AcapellaCameraHelper helper, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(helper, "");
        helper.useFrontCamera = true;
        helper.userConfirmed = true;
        // userConfirmed is now true, so this call passes the dialog check and reaches the
        // superclass capture.
        helper.onCaptureRequested();
    }

    private static final void onNegativeClick(AcapellaCameraHelper helper, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(helper, "");
        helper.useFrontCamera = false;
        helper.userConfirmed = true;
        helper.onCaptureRequested();
    }

    private static final void onCancelClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override // app.video2.VideoCaptureActivity
    public void onPreviewSizeChanged() {
        // The resize reads and changes views, so it is posted to the UI thread rather than run on
        // the caller's thread.
        activity.runOnUiThread(
                () -> updatePreviewSize(this)
        );
    }

    @Override // app.video2.VideoCaptureActivity
    protected void startRecording() {
        Logger.debug("CameraBaseHelper", Intrinsics.stringPlus("startRecord() ", backPressed));
        if (backPressed) {
            return;
        }
        super.startRecording();
        // The player starts only after the superclass has begun recording, and receives the choice
        // made in the dialog.
        player.play(useFrontCamera);
    }

    @Override // app.video2.VideoCaptureActivity
    protected void stopRecording() {
        Logger.debug("CameraBaseHelper", "stopRecord()");
        super.stopRecording();
        // The player is released after the superclass stops recording, whether the stop came from
        // the user or from onBackPressed.
        player.release();
    }

    @Override // app.video2.VideoCaptureActivity
    protected void initViews() {
        super.initViews();
        HeadphoneDetector detector = HeadphoneDetector.INSTANCE;
        HostActivity activity = this.activity;
        Intrinsics.checkNotNullExpressionValue(activity, "activity");
        boolean plugged = detector.isHeadphonePlugged(activity);
        headphonesPlugged = plugged;
        Logger.debug("CameraBaseHelper", Intrinsics.stringPlus(" isHeadPhonePlugin:", plugged));
        String audioPath = this.activity.getIntent().getStringExtra("INTENT_AUDIO_PATH");
        boolean isVideo = this.activity.getIntent().getBooleanExtra("INTENT_ACAPELLA_IS_VIDEO", false);
        long startTimeUs = this.activity.getIntent().getLongExtra("INTENT_START_TIME_US", 0L);
        // If the intent lacks these extras, the video flag defaults to false and the start time to
        // 0; a missing path is passed on as null.
        this.activity.runOnUiThread(
                () -> preparePlayer(this, audioPath, startTimeUs, isVideo)
        );
    }

    @Override // app.video2.VideoCaptureActivity
    protected void setupControls() {
        super.setupControls();
        // Each view is looked up again after the null check; a layout without these views is left
        // untouched.
        if (activity.findViewById(AppResources.optionsView) != null) {
            activity.findViewById(AppResources.optionsView).setVisibility(View.INVISIBLE);
        }
        if (activity.findViewById(AppResources.toolsView) != null) {
            activity.findViewById(AppResources.toolsView).setVisibility(View.INVISIBLE);
        }
    }

    @Override // app.video2.VideoCaptureActivity
    public boolean onBackPressed() {
        Logger.debug("CameraBaseHelper", "onBackPressed()");
        backPressed = true;
        // An active recording is stopped before delegating, so the player is released even when
        // back is pressed mid-recording.
        if (recording) {
            stopRecording();
        }
        return super.onBackPressed();
    }

    @Override // app.video2.VideoCaptureActivity
    protected void onCaptureRequested() {
        Logger.debug("CameraBaseHelper", Intrinsics.stringPlus("startTakePicture: ", backPressed));
        // The dialog appears only when all three hold; with headphones, after an answer, or with
        // the player unprepared, capture proceeds directly.
        if (!headphonesPlugged
                && !userConfirmed
                && player.isPrepared()
        ) {
            showConfirmDialog();
        } else {
            super.onCaptureRequested();
        }
    }
}
