package app.collage2;

import static com.gardatro.acapellaeditor.EditorSteps.awaitGlThread;
import static com.gardatro.acapellaeditor.EditorSteps.click;
import static com.gardatro.acapellaeditor.EditorSteps.closePreview;
import static com.gardatro.acapellaeditor.EditorSteps.glView;
import static com.gardatro.acapellaeditor.EditorSteps.hidePreview;
import static com.gardatro.acapellaeditor.EditorSteps.media;
import static com.gardatro.acapellaeditor.EditorSteps.record;
import static com.gardatro.acapellaeditor.EditorSteps.showPreview;
import static com.gardatro.acapellaeditor.EditorSteps.tapCell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.gardatro.acapellaeditor.CollageVideoActivity;
import com.gardatro.acapellaeditor.R;
import com.android.jni.EncoderType;
import com.android.jni.FrameRecorder;
import com.android.jni.YuvImage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.editor.VideoEditorView;
import app.overlay2.GifOverlay;
import app.overlay2.TimedVideoDecodeService;
import draft.DraftData;
import model.AudioClip;
import model.OverlayItem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The preview from the editor: two video cells (clip.mp4: frames red, green, blue, yellow, black
 * at 10 fps) and music, and the parts the preview draws. Robolectric's surfaces give no canvas:
 * the preview draws into a bitmap through the test's holder, and the test plays the system's part
 * of creating and destroying it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PreviewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A cell's take (the chooser's Clear, then the capture's answer): a copy of the video. */
    private static void recordCell(CollageVideoActivity editor, VideoEditorView view, int index, File video) throws Exception {
        tapCell(view, index);
        click(editor, R.id.btn_pick_video);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        File take = new File(capture.getStringExtra("INTENT_OUT_PATH"));
        Files.copy(video.toPath(), take.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(take)));
        awaitGlThread(view);
        click(editor, R.id.btn_done);
    }

    /**
     * Opens the preview, creates its surface and plays it to the end: the first cell's colour in
     * each frame the preview posts (after the surface's black background) goes through the clip's
     * frames in order, from its first to its last. The frames follow the sound, which Robolectric's
     * track takes at once, so some of the frames between may be passed over. invalidLock: see
     * EditorSteps.showPreview.
     */
    private static void play(CollageVideoActivity editor, boolean confirmNotice, int invalidLock) throws Exception {
        List<Integer> drawn = new CopyOnWriteArrayList<>();
        AtomicInteger sound = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> sound.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        showPreview(editor, pixels -> drawn.add(colour(pixels.getPixel(pixels.getWidth() / 4, pixels.getHeight() * 3 / 4))), invalidLock);
        int emptyBar = progressPixel(editor, 0.75f), bar = emptyBar, music = 44100 * 4 / 2;
        if (confirmNotice) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Until the last frame, the progress bar past three quarters and the music (the cells have
        // no sound) whole: half a second of 16-bit stereo at 44.1 kHz.
        for (int i = 0; i < 200 && (drawn.size() < 3 || drawn.get(drawn.size() - 1) != Color.BLACK || bar == emptyBar || sound.get() < music); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            bar = progressPixel(editor, 0.75f);
        }
        ShadowAudioTrack.removeAudioDataListener(listener);
        assertNotEquals(emptyBar, bar);
        assertEquals(music, sound.get());
        List<Integer> clip = List.of(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.BLACK);
        assertEquals(Color.RED, (int) drawn.get(1));
        for (int i = 2; i < drawn.size(); i++) {
            assertTrue(clip.indexOf(drawn.get(i)) >= clip.indexOf(drawn.get(i - 1)));
        }
        assertEquals(Color.BLACK, (int) drawn.get(drawn.size() - 1));
    }

    private static int progressPixel(CollageVideoActivity editor, float fraction) {
        View progress = editor.findViewById(R.id.preview_progress);
        Bitmap bitmap = Bitmap.createBitmap(progress.getWidth(), progress.getHeight(), Bitmap.Config.ARGB_8888);
        progress.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (progress.getWidth() * fraction), progress.getHeight() / 2);
    }

    /** The editor of two cells, both holding the video as a take, with music. */
    private static CollageVideoActivity editor(File video) throws Exception {
        Intent home = new Intent(RuntimeEnvironment.getApplication(), CollageVideoActivity.class)
                .putExtra("INTENT_COLLAGE_TYPE", 1).putExtra("INTENT_NUM_OF_PARTS", 2).putExtra("INTENT_TEMPLATE_INDEX", 0);
        CollageVideoActivity editor = Robolectric.buildActivity(CollageVideoActivity.class, home).setup().visible().get();
        ShadowLooper.idleMainLooper();
        VideoEditorView view = glView(editor);
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        recordCell(editor, view, 0, video);
        recordCell(editor, view, 1, video);
        click(editor, R.id.btnMusic);
        click(editor, R.id.add_music_button);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(media("tone.wav")));
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    @Test
    public void previewPlaysTheCellsWithMusicToTheEndAndAgain() throws Exception {
        CollageVideoActivity editor = editor(new File(media("clip.mp4").getPath()));

        // The notice shows first.
        play(editor, true, -1);

        // Closing stops it; opened again, it plays again with no second notice, and to the end
        // though its surface gives no canvas for its second frame.
        closePreview(editor);
        int dialogs = ShadowDialog.getShownDialogs().size();
        play(editor, false, 2);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * A draft whose cells play one after another (playMode 1), sought to the end of its timeline:
     * the cell that plays last shows its take's last frame.
     */
    @Test
    public void cellsPlayedInTurnEndOnTheLastCellsLastFrame() throws Exception {
        DraftData draft = (DraftData) editor(new File(media("clip.mp4").getPath())).createDraft();
        draft.playMode = 1;
        List<Bitmap> frames = new CopyOnWriteArrayList<>();
        TimedVideoDecodeService service = new TimedVideoDecodeService((image, time, percent) -> frames.add(image.toBitmap()));
        ExecutorService executor = Executors.newCachedThreadPool();
        try {
            service.setup(draft, RuntimeEnvironment.getApplication());
            service.start(executor);
            service.decodeAll();
            service.seekTo(service.getTotalDuration() * 1000);
        } finally {
            service.release();
            executor.shutdownNow();
        }
        RectF last = Collections.max(draft.videoParts, AudioClip.SORT_SEQUENTIAL).getPartRect();
        Bitmap end = frames.get(frames.size() - 1);
        assertEquals(Color.BLACK, colour(end.getPixel((int) ((last.left + last.width() * 3 / 4) * end.getWidth()),
                (int) ((last.top + last.height() * 3 / 4) * end.getHeight()))));
    }

    /**
     * A GIF sticker of the preview (clip.mp4's frames), played past a loop, reset and laid out
     * again, starts again at its first frame.
     */
    @Test
    public void gifStickerResetAndLaidOutAgainStartsOver() throws Exception {
        JSONObject json = new JSONObject().put("imageUri", media("clip.mp4").toString())
                .put("drawMode", 0).put("imageSource", 0).put("effectIndex", 0);
        for (String name : new String[]{"displayWidth", "displayHeight", "imageWidth", "imageHeight", "baseScale", "endF"}) {
            json.put(name, 1);
        }
        for (String name : new String[]{"centerX", "centerY", "angle", "widthRatio", "heightRatio", "flipH", "flipV", "fragAngle", "startF"}) {
            json.put(name, 0);
        }
        GifOverlay gif = new GifOverlay(new OverlayItem(json));
        gif.layout(64, 64, RuntimeEnvironment.getApplication());
        gif.setTotalDurationMs(1000);
        YuvImage target = YuvImage.create(64, 64);
        for (int i = 0; i <= 10; i++) {
            gif.drawOn(target, i / 10f);
        }
        gif.reset();
        gif.layout(64, 64, RuntimeEnvironment.getApplication());
        target.fillColor(Color.WHITE);
        gif.drawOn(target, 0);
        assertEquals(Color.RED, colour(target.toBitmap().getPixel(48, 36)));
        gif.reset();
        target.release();
    }

    private static int colour(int pixel) {
        return Color.rgb(Color.red(pixel) / 128 * 255, Color.green(pixel) / 128 * 255, Color.blue(pixel) / 128 * 255);
    }

    /** A take of a single frame at 60 fps (17 ms): its preview plays, the music with it. */
    @Test
    public void previewPlaysAOneFrameTake() throws Exception {
        File video = tmp.newFile("frame.mp4");
        FrameRecorder recorder = new FrameRecorder();
        recorder.startEncoder(video.getPath(), false, 64, 48, 60, EncoderType.H264);
        YuvImage frame = YuvImage.create(64, 48);
        recorder.record(0, frame);
        recorder.flush();
        recorder.release();
        frame.release();
        CollageVideoActivity editor = editor(video);
        AtomicInteger sound = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> sound.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        showPreview(editor, pixels -> { });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> sound.get() > 0);
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    /** Hidden while it plays (the system destroys its surface), the preview's sampler thread ends. */
    @Test
    public void hidingThePreviewEndsItsSampler() throws Exception {
        File video = tmp.newFile("long.mp4");
        record(video, 1, false);
        CollageVideoActivity editor = editor(video);
        List<Thread> drawing = new CopyOnWriteArrayList<>();
        showPreview(editor, pixels -> drawing.add(Thread.currentThread()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> drawing.size() > 3);
        hidePreview(editor);
        Thread sampler = drawing.get(drawing.size() - 1);
        await(() -> !sampler.isAlive());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }
}
