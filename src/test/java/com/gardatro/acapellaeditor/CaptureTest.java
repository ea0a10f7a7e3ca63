package com.gardatro.acapellaeditor;

import static com.gardatro.acapellaeditor.EditorSteps.awaitGlThread;
import static com.gardatro.acapellaeditor.EditorSteps.click;
import static com.gardatro.acapellaeditor.EditorSteps.glView;
import static com.gardatro.acapellaeditor.EditorSteps.tapCell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.jni.EncoderType;
import com.android.jni.FrameGrabber;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.base.BaseActivity;
import app.camera.AcapellaCameraHelper;
import app.config.Config;
import app.editor.VideoEditorView;
import app.overlay3.OverlayControls;
import app.player.AcapellaPlayerManager;
import media.MediaItem;

/**
 * The capture screen's jobs from the editor: a cell's record button, the backing-track chooser,
 * the capture screen, and the take back in the cell. The test plays the GL threads' part (the
 * surfaces and the camera's frames); queued GL events run on the views' own GL threads.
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
        CollageVideoActivity editor = editor();
        // Cell 0 holds a video with sound, trimmed to start at 0.3 s.
        videoInFirstCell(editor);
        editor.getOverlays().get(0).setStartTime(300);
        click(editor, R.id.btn_done);

        Intent take = chooseTrack(editor, 1, 0);
        assertTrue(take.getBooleanExtra("INTENT_ACAPELLA_IS_VIDEO", false));
        CaptureActivity capture = open(take);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.video_layout).getVisibility());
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
        assertTakeInCell(editor, 1, take, capture);
    }

    /** A video track released before a take starts (no worker yet): its reader is closed. */
    @Test
    public void aBackingVideoReleasedBeforeItPlaysClosesItsReader() throws Exception {
        CollageVideoActivity editor = editor();
        videoInFirstCell(editor);
        click(editor, R.id.btn_done);
        AcapellaPlayerManager player = player(open(chooseTrack(editor, 1, 0)));
        assertTrue(player.isVideoPrepared());
        player.release();
        Field reader = FrameGrabber.class.getDeclaredField("nativeContext");
        reader.setAccessible(true);
        assertEquals(0L, reader.getLong(AcapellaPlayerManager.getFrameGrabber(player)));
    }

    @Test
    public void recordsOverAnAudioFileOrNoTrack() throws Exception {
        CollageVideoActivity editor = editor();
        // File: the tone, shown by the visualizer, sounds once the take starts.
        Intent take = chooseFile(editor, 0, tone());
        CaptureActivity capture = open(take);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.music_bv).getVisibility());
        assertEquals(View.GONE, capture.findViewById(R.id.video_layout).getVisibility());
        record(capture);
        answer(capture, DialogInterface.BUTTON_POSITIVE);
        await(() -> played.get() > 0);
        drawFrames(capture);
        record(capture);
        assertTakeInCell(editor, 0, take, capture);

        // Clear: no track, the visualizer alone; the take starts without a question.
        played.set(0);
        take = chooseTrack(editor, 1, DialogInterface.BUTTON_NEUTRAL);
        capture = open(take);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.music_bv).getVisibility());
        record(capture);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.timer).getVisibility());
        drawFrames(capture);
        record(capture);
        assertTakeInCell(editor, 1, take, capture);
        assertEquals(0, played.get());
    }

    @Test
    public void asksBeforeRecordingWithoutHeadphones() throws Exception {
        CaptureActivity capture = open(chooseFile(editor(), 0, tone()));
        View timer = capture.findViewById(R.id.timer);
        record(capture);
        answer(capture, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.GONE, timer.getVisibility());
        // Asked again: Yes records with the track aloud (above), No with the track silent.
        record(capture);
        answer(capture, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // Seconds and tenths: "00.1 s" after the first tenth.
        await(() -> ((TextView) timer).getText().toString().matches("\\d\\d\\.\\d s"));
        assertEquals(0, played.get());
    }

    /** The screen paused (Home): the camera view's frames after it released the camera's texture. */
    @Test
    public void drawsAfterThePause() throws Exception {
        CaptureActivity capture = open(chooseFile(editor(), 0, tone()));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(capture);
        settle(capture);
        drawFrames(capture);
    }

    @Test
    public void backWhileRecordingStopsTheTakeAndTheTrack() throws Exception {
        // Gallery: a video from the app's picker as the backing track.
        CollageVideoActivity editor = editor();
        chooseTrack(editor, 0, DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        MediaItem item = new MediaItem();
        item.uri = video();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("INTENT_IMAGE_MODELS", new ArrayList<>(List.of(item))));
        Intent take = shadowOf(editor).getNextStartedActivityForResult().intent;
        CaptureActivity capture = open(take);
        record(capture);
        answer(capture, DialogInterface.BUTTON_POSITIVE);
        AcapellaPlayerManager player = player(capture);
        drawFrames(capture);
        capture.onBackPressed();
        settle(capture);
        assertTrue(capture.isFinishing());
        assertTrue(AcapellaPlayerManager.isStopped(player));
        assertFalse(AcapellaPlayerManager.getController(player).isPlaying());
        assertIsVideo(Uri.fromFile(new File(take.getStringExtra("INTENT_OUT_PATH"))));
    }

    /** The editor of Home's first template of two cells, with its surface's size reported. */
    private static CollageVideoActivity editor() {
        HomeActivity home = HomeTest.start(true);
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.home_container)).getChildAt(0)).getChildAt(0);
        ((ViewGroup) list.getChildAt(3)).getChildAt(0).performClick();
        CollageVideoActivity editor = Robolectric.buildActivity(CollageVideoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        VideoEditorView view = glView(editor);
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        return editor;
    }

    /**
     * Taps the cell and its record button, and answers the chooser: a button, or else the
     * track at that row. Returns the capture screen's intent, or the picker's for Gallery.
     */
    private static Intent chooseTrack(CollageVideoActivity editor, int cell, int choice) {
        tapCell(glView(editor), cell);
        click(editor, R.id.btn_pick_video);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        if (choice < 0) {
            chooser.getButton(choice).performClick();
        } else {
            chooser.getListView().performItemClick(null, choice, choice);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return choice == DialogInterface.BUTTON_NEGATIVE ? null : shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    /** Cell 0 holds a video with sound: the chooser's Clear, answered with the test's video. */
    private void videoInFirstCell(CollageVideoActivity editor) throws Exception {
        Intent first = chooseTrack(editor, 0, DialogInterface.BUTTON_NEUTRAL);
        shadowOf(editor).receiveResult(first, Activity.RESULT_OK, new Intent().setData(video()));
        awaitGlThread(glView(editor));
    }

    /** The chooser's File, answered with that sound file. */
    private static Intent chooseFile(CollageVideoActivity editor, int cell, Uri file) {
        Intent pick = chooseTrack(editor, cell, DialogInterface.BUTTON_POSITIVE);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    /** The capture screen as the editor starts it, with its camera view's surface made. */
    private CaptureActivity open(Intent intent) {
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        ShadowAudioTrack.addAudioDataListener(sound);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent);
        shadowOf(controller.get()).setCallingActivity(new ComponentName("com.gardatro.acapellaeditor", CollageVideoActivity.class.getName()));
        CaptureActivity capture = controller.setup().get();
        // The camera view goes into the preview a moment later.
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
        awaitGlThread(camera(capture));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the no-headphones dialog. */
    private static void answer(Activity capture, int button) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        settle(capture);
    }

    /** Frames of the camera view, as its GL thread draws them. */
    private static void drawFrames(Activity capture) {
        for (int i = 0; i < 3; i++) {
            camera(capture).onDrawFrame(null);
        }
    }

    /** The screen hands the take back and the editor puts it into the cell. */
    private static void assertTakeInCell(CollageVideoActivity editor, int cell, Intent take, CaptureActivity capture) throws Exception {
        assertTrue(capture.isFinishing());
        Uri file = Uri.fromFile(new File(take.getStringExtra("INTENT_OUT_PATH")));
        assertEquals(file, shadowOf(capture).getResultIntent().getData());
        assertIsVideo(file);
        shadowOf(editor).receiveResult(take, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        awaitGlThread(glView(editor));
        OverlayControls held = editor.getOverlays().get(cell);
        assertTrue(held.isVideo());
        assertEquals(file, held.getVideoUri());
        click(editor, R.id.btn_done);
    }

    private static AcapellaPlayerManager player(Activity capture) throws Exception {
        Field presenter = BaseActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        Field player = AcapellaCameraHelper.class.getDeclaredField("player");
        player.setAccessible(true);
        return (AcapellaPlayerManager) player.get(presenter.get(capture));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void assertIsVideo(Uri take) throws Exception {
        FrameYuvGrabber grabber = new FrameYuvGrabber();
        grabber.open(take, MediaKind.VIDEO);
        assertTrue(grabber.getVideoWidth() > 0);
        grabber.release();
    }

    private static Uri tone() {
        return Uri.fromFile(new File(CaptureTest.class.getResource("/media/tone.wav").getPath()));
    }

    /** A video of 1 s of 64x48 blue frames at 10 fps with the tone as its sound. */
    private Uri video() throws Exception {
        File file = tmp.newFile();
        FrameRecorder recorder = new FrameRecorder();
        recorder.startEncoder(file.getPath(), true, 64, 48, 10, EncoderType.H264);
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
