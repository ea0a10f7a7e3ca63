package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.jni.FrameRecorder;
import com.android.jni.YuvImage;
import com.gardatro.acapellaeditor.R;
import com.gardatro.acapellaeditor.VideoGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import app.collage3.FFmpegUtils;
import app.editor.VideoEditorView;
import app.effect.EffectPool;
import app.media2.VideoTrackInfo;
import app.overlay3.OverlayControls;
import app.service.BaseService;
import app.sticker.model.EditableItem;
import app.video3.VideoRecordService;
import callback.ViewCallback;
import draft.DraftData;
import ef.VideoClip;
import media.MediaItem;
import model.OverlayItem;

/**
 * The export screen and its service, from a 2-cell collage (a photo, then a video with the test
 * tone) with a sticker and a text, made by the editor's view.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> progress = new ArrayList<>();
    private int status;
    private Activity screen;
    private ServiceController<VideoRecordService> service;

    @Test
    public void collageExportsToAnMp4OfTheChosenSize() throws Exception {
        DraftData draft = draft(1, new File(context.getCacheDir(), "out.mp4"));
        export(draft);
        await(() -> status != 0);
        assertEquals(BaseService.STATUS_DONE, status);
        assertEquals(0, (int) progress.get(0));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        Uri output = Uri.fromFile(new File(draft.outputPath));
        VideoTrackInfo video = FFmpegUtils.probeVideo(output, new StringBuilder());
        assertEquals(160f, video.width, 0f);
        assertEquals(120f, video.height, 0f);
        // The video cell trimmed to 700 ms, and its last frame.
        assertEquals(700, video.durationMs, 60);
        assertTrue(FFmpegUtils.probeAudio(output, new StringBuilder()).durationUs > 0);
        Bitmap frame = FFmpegUtils.grabFrame(output, 500_000L, new StringBuilder());
        assertColor(Color.RED, frame.getPixel(40, 60));
        assertColor(Color.BLUE, frame.getPixel(120, 100));
        assertColor(Color.YELLOW, frame.getPixel(100, 72));
        assertColor(Color.GREEN, frame.getPixel(40, 24));

        assertEquals(context.getString(R.string.export_saved), statusText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.export_video).getVisibility());
        screen.findViewById(R.id.export_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("INTENT_DONE_TO_FINISH", false));
    }

    @Test
    public void backCancelsTheExportAndDropsTheHalfFile() throws Exception {
        File out = new File(context.getCacheDir(), "out.mp4");
        export(draft(10, out));
        await(() -> progress.contains(10));
        assertTrue(out.length() > 0);
        screen.onBackPressed();
        assertEquals(VideoRecordService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        await(() -> status != 0);
        assertEquals(BaseService.STATUS_CANCELLED, status);
        assertFalse(out.exists());
        assertTrue(screen.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void encoderErrorsEndWithTheirStatusAndNoResult() throws Exception {
        export(draft(1, new File(context.getCacheDir(), "missing/out.mp4")));
        await(() -> status != 0);
        assertEquals(BaseService.STATUS_ERROR, status);
        assertEquals(context.getString(R.string.export_failed), statusText());
        assertEquals(View.GONE, screen.findViewById(R.id.export_done).getVisibility());
        assertNotEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    private void export(DraftData draft) {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                progress.add(intent.getIntExtra("progress", -1));
                status = intent.getIntExtra("status", 0);
            }
        }, new IntentFilter(BaseService.ACTION_STATUS));
        screen = Robolectric.buildActivity(VideoGenerator.class,
                new Intent(context, VideoGenerator.class).putExtra("INTENT_PARAMS", draft)).setup().get();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(VideoRecordService.class, start).create().startCommand(0, 1);
    }

    /** Lets the worker run and the screen take its reports until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private String statusText() {
        return ((TextView) screen.findViewById(R.id.export_status)).getText().toString();
    }

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >>> shift & 255, actual >>> shift & 255, 12);
        }
    }

    /**
     * Template 200 on a 400x200 view: a red photo on the left, a blue video of the given seconds
     * on the right, trimmed to start at 300 ms; a yellow sticker right of the centre, a green text top left; 160x120 out.
     */
    private DraftData draft(int seconds, File out) throws Exception {
        return draft(seconds, false, out);
    }

    private DraftData draft(int seconds, boolean noisy, File out) throws Exception {
        VideoEditorView view = new VideoEditorView(context, null, new ViewCallback() {
        }, new StringBuilder());
        EditableItem template = EffectPool.getGroup(2).get(0);
        view.setLayout(template);
        view.addMedia(new Uri[template.getLayer()]);
        view.onSurfaceChanged(null, 400, 200);
        view.addMediaItems(Arrays.asList(picked(0, picture("photo.png", Color.RED)), picked(1, video(seconds, noisy))));
        view.onDrawFrame(null);
        ((OverlayControls) view.getOverlays().get(1)).setStartTime(300);
        DraftData draft = new DraftData();
        draft.playMode = 2;
        draft.videoWidth = 160;
        draft.videoHeight = 120;
        draft.videoParts = view.getClipInfos();
        draft.videoTracks = Arrays.asList(overlay(new VideoClip(picture("sticker.png", Color.YELLOW), 0), 50, 20));
        draft.textTracks = Arrays.asList(overlay(new VideoClip(picture("text.png", Color.GREEN), 1), -100, -60));
        // As the editor takes music.
        draft.background = FFmpegUtils.probeAudio(Uri.fromFile(new File(ExportTest.class.getResource("/media/tone.wav").getPath())), new StringBuilder());
        draft.background.endTimeUs = draft.background.durationUs;
        draft.background.volume = 1;
        draft.outputPath = out.getPath();
        return draft;
    }

    /** A 20x20 picture placed with its centre at x, y from the view's centre. */
    private static OverlayItem overlay(VideoClip clip, float x, float y) {
        clip.setOverlayWidth(20);
        clip.setOverlayHeight(20);
        clip.setViewSize(400, 200);
        clip.setPosition(x, y);
        return new OverlayItem(clip);
    }

    private Uri picture(String name, int color) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Blue 64x48 frames at 30 fps with the test tone; noisy ones fill a disk fast. */
    private Uri video(int seconds, boolean noisy) {
        File file = new File(context.getCacheDir(), "take.mp4");
        FrameRecorder recorder = new FrameRecorder();
        recorder.start(file.getAbsolutePath(), true, 64, 48);
        YuvImage frame = YuvImage.create(64, 48);
        frame.fillColor(Color.BLUE);
        Random random = new Random(1);
        int[] pixels = new int[64 * 48];
        Bitmap noise = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30 * seconds; i++) {
            if (noisy) {
                for (int p = 0; p < pixels.length; p++) {
                    pixels[p] = random.nextInt() | 0xFF000000;
                }
                noise.setPixels(pixels, 0, 64, 0, 0, 64, 48);
                frame.fromBitmap(noise);
            }
            recorder.record(i * 1_000_000L / 30, frame);
        }
        recorder.recordAudio(ExportTest.class.getResource("/media/tone.wav").getPath());
        recorder.flush();
        recorder.release();
        frame.release();
        return Uri.fromFile(file);
    }

    private static MediaItem picked(int type, Uri uri) {
        MediaItem item = new MediaItem();
        item.type = type;
        item.uri = uri;
        return item;
    }
}
