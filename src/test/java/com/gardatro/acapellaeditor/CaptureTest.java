package com.gardatro.acapellaeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.jni.FrameRecorder;
import com.android.jni.FrameYuvGrabber;
import com.android.jni.MediaKind;
import com.android.jni.YuvImage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.base.BaseActivity;
import app.camera.AcapellaCameraHelper;
import app.config.Config;
import app.player.AcapellaPlayerManager;

/**
 * The capture screen's jobs, started as the editor starts it: for a result, with the backing
 * track's path, kind and start time and a fresh output path. The test plays the GL thread's part
 * (the surface and its frames); queued GL events run on the camera view's own GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Bytes the backing track's AudioTrack was given. */
    private final AtomicInteger played = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener sound = (track, data, format) -> played.addAndGet(data.length);

    @After
    public void stopListening() {
        ShadowAudioTrack.removeAudioDataListener(sound);
    }

    @Test
    public void recordsOverAVideoCellsSoundtrack() throws Exception {
        File take = new File(tmp.getRoot(), "take1.mp4");
        CaptureActivity capture = open(video(), true, 300_000L, take);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.video_layout).getVisibility());
        assertEquals(0, played.get());

        record(capture);
        answer(capture, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.timer).getVisibility());
        // The backing video runs from the cell's start time, its sound with it.
        FrameYuvGrabber frames = AcapellaPlayerManager.getFrameGrabber(player(capture));
        await(() -> frames.getPosition() > 0);
        assertEquals(300_000L, frames.getPosition(), 100_000L);
        await(() -> played.get() > 0);

        drawFrames(capture);
        record(capture);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(Uri.fromFile(take), shadowOf(capture).getResultIntent().getData());
        assertIsVideo(take);
    }

    @Test
    public void recordsOverAnAudioFileOrNoTrack() throws Exception {
        // File: the tone, shown by the visualizer, sounds once the take starts.
        File take = new File(tmp.getRoot(), "take2.mp4");
        CaptureActivity capture = open(tone(), false, 0L, take);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.music_bv).getVisibility());
        assertEquals(View.GONE, capture.findViewById(R.id.video_layout).getVisibility());
        record(capture);
        answer(capture, DialogInterface.BUTTON_POSITIVE);
        await(() -> played.get() > 0);
        drawFrames(capture);
        record(capture);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(Uri.fromFile(take), shadowOf(capture).getResultIntent().getData());
        assertIsVideo(take);

        // Clear: no track, the visualizer alone; the take starts without a question.
        played.set(0);
        File silent = new File(tmp.getRoot(), "take3.mp4");
        capture = open(null, false, 0L, silent);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.music_bv).getVisibility());
        record(capture);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.timer).getVisibility());
        drawFrames(capture);
        record(capture);
        assertEquals(Uri.fromFile(silent), shadowOf(capture).getResultIntent().getData());
        assertIsVideo(silent);
        assertEquals(0, played.get());
    }

    @Test
    public void asksBeforeRecordingWithoutHeadphones() throws Exception {
        CaptureActivity capture = open(tone(), false, 0L, new File(tmp.getRoot(), "take4.mp4"));
        View timer = capture.findViewById(R.id.timer);
        record(capture);
        answer(capture, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.GONE, timer.getVisibility());
        // Asked again: Yes records with the track aloud (above), No with the track silent.
        record(capture);
        answer(capture, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // Seconds and tenths: "00.1 s" after the first tenth.
        assertTrue(((TextView) timer).getText().toString().matches("\\d\\d\\.\\d s"));
        assertEquals(0, played.get());
    }

    @Test
    public void backWhileRecordingStopsTheTakeAndTheTrack() throws Exception {
        File take = new File(tmp.getRoot(), "take5.mp4");
        CaptureActivity capture = open(video(), true, 0L, take);
        record(capture);
        answer(capture, DialogInterface.BUTTON_POSITIVE);
        AcapellaPlayerManager player = player(capture);
        drawFrames(capture);
        capture.onBackPressed();
        settle(capture);
        assertTrue(capture.isFinishing());
        assertTrue(AcapellaPlayerManager.isStopped(player));
        assertFalse(AcapellaPlayerManager.getController(player).isPlaying());
        assertIsVideo(take);
    }

    private CaptureActivity open(Uri track, boolean isVideo, long startTimeUs, File out) {
        ShadowAudioTrack.addAudioDataListener(sound);
        Intent intent = new Intent()
                .putExtra("INTENT_AUDIO_PATH", track == null ? null : track.toString())
                .putExtra("INTENT_ACAPELLA_IS_VIDEO", isVideo)
                .putExtra("INTENT_START_TIME_US", startTimeUs)
                .putExtra("INTENT_OUT_PATH", out.getPath());
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent);
        shadowOf(controller.get()).setCallingActivity(new ComponentName("com.gardatro.acapellaeditor", "CollageVideoActivity"));
        CaptureActivity capture = controller.setup().get();
        // The camera view goes into the preview a moment later; then its surface is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Config camera = camera(capture);
        camera.onSurfaceCreated(null, null);
        camera.onSurfaceChanged(null, camera.getWidth(), camera.getHeight());
        return capture;
    }

    private static Config camera(Activity capture) {
        return (Config) ((ViewGroup) capture.findViewById(R.id.surfaceContainer)).getChildAt(0);
    }

    /** Taps the record button, then lets the camera view and the screen answer. */
    private static void record(Activity capture) throws InterruptedException {
        capture.findViewById(R.id.record).performClick();
        settle(capture);
    }

    private static void settle(Activity capture) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        camera(capture).queueEvent(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the no-headphones dialog. */
    private static void answer(Activity capture, int button) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        settle(capture);
    }

    /** Frames of the camera view, as its GL thread draws them. */
    private static void drawFrames(Activity capture) {
        for (int i = 0; i < 3; i++) {
            camera(capture).onDrawFrame(null);
        }
    }

    private static AcapellaPlayerManager player(Activity capture) throws Exception {
        Field presenter = BaseActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        Field recorder = AcapellaCameraHelper.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        return (AcapellaPlayerManager) recorder.get(presenter.get(capture));
    }

    private interface Condition {
        boolean holds();
    }

    private static void await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.holds());
    }

    private static void assertIsVideo(File take) throws Exception {
        FrameYuvGrabber grabber = new FrameYuvGrabber();
        grabber.open(Uri.fromFile(take), MediaKind.VIDEO);
        assertTrue(grabber.getVideoWidth() > 0);
        grabber.release();
    }

    private static Uri tone() {
        return Uri.fromFile(new File(CaptureTest.class.getResource("/media/tone.wav").getPath()));
    }

    /** A cell's video: 1 s of 64x48 blue frames at 10 fps with the tone as its sound. */
    private Uri video() throws Exception {
        File file = tmp.newFile("cell.mp4");
        FrameRecorder recorder = new FrameRecorder();
        recorder.startEncoder(file.getPath(), true, 64, 48, 10, com.android.jni.EncoderType.H264);
        YuvImage frame = YuvImage.create(64, 48);
        frame.fillColor(Color.BLUE);
        for (int i = 0; i < 10; i++) {
            recorder.record(i * 100_000L, frame);
        }
        recorder.recordAudio(tone().getPath());
        recorder.flush();
        recorder.release();
        frame.release();
        return Uri.fromFile(file);
    }
}
