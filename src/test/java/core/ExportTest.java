/*
 * Drives the collage editor through Robolectric to build a two-cell export, then runs the export
 * screen and its recording service and judges the run by its status broadcasts. export() does all
 * the editing, registers a local receiver and only then starts VideoGenerator and
 * VideoRecordService; the receiver copies each broadcast's progress, status and output Uri into
 * fields that the tests poll with await, which idles the main looper so reports arrive. The tests
 * then probe the output file's size, length, sound and pixels, or check what a cancel or an
 * unwritable output folder leaves behind.
 */
package core;

import static com.gardatro.acapellaeditor.EditorSteps.awaitGlThread;
import static com.gardatro.acapellaeditor.EditorSteps.glView;
import static com.gardatro.acapellaeditor.EditorSteps.record;
import static com.gardatro.acapellaeditor.EditorSteps.tapCell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatro.acapellaeditor.CollageVideoActivity;
import com.gardatro.acapellaeditor.R;
import com.gardatro.acapellaeditor.VideoGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.collage3.FFmpegUtils;
import app.editor.VideoEditorView;
import app.media2.VideoTrackInfo;
import app.service.BaseService;
import app.video3.VideoRecordService;
import audio.mixer.AudioMixer;
import audio.mixer.PcmFileSegment;
import media.MediaItem;

/**
 * The export from the editor's Done: a 2-cell collage (a red photo, then a blue video with the
 * test tone, trimmed to start at 300 ms), a sticker, a text and music or none, at the smallest size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExportTest {
    /**
     * Path of the tone WAV on the test classpath, picked as the music and used as the loudness
     * reference.
     */
    private static final String TONE = ExportTest.class.getResource("/media/tone.wav").getPath();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every progress value in arrival order; -1 marks a broadcast without one.
     */
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Stays 0 until a broadcast carries a status, so awaiting status != 0 waits for the end of the
     * run; each broadcast overwrites it.
     */
    private int status;
    /**
     * The Uri of the file being written, taken from the latest broadcast.
     */
    private Uri output;
    private CollageVideoActivity editor;
    /**
     * The editor's request for the export screen, kept so the screen's result can be fed back into
     * the editor.
     */
    private ShadowActivity.IntentForResult export;
    private Activity screen;
    /**
     * Built by hand, since Robolectric only records a startService call and does not run the
     * service.
     */
    private ServiceController<VideoRecordService> service;

    @Test
    public void collageExportsToAnMp4OfTheChosenSize() throws Exception {
        export(1, true);
        await(() -> status != 0);
        assertEquals(BaseService.STATUS_DONE, status);
        assertEquals(0, (int) progress.get(0));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Probing reads the file's real dimensions and length: the 1 s take started at 300 ms
        // leaves 1000 - 300 = 700 ms, checked to within 60 ms; the sound checks compare only the
        // first 50 ms window.
        VideoTrackInfo video = FFmpegUtils.probeVideo(output, new StringBuilder());
        assertEquals(480f, video.width, 0f);
        assertEquals(480f, video.height, 0f);
        // The video cell trimmed to 700 ms, and its last frame.
        assertEquals(700, video.durationMs, 60);
        // The take's tone from its 300 ms and the music's from its start meet in phase (132 periods
        // of 440 Hz): the sound holds both, twice as loud as the tone alone.
        assertEquals(2 * loudness(Uri.fromFile(new File(TONE))).get(0), loudness(output).get(0), 500);
        // The time is in microseconds: 500 ms, inside the 700 ms video.
        Bitmap frame = FFmpegUtils.grabFrame(output, 500_000L, new StringBuilder());
        // The photo on the left half, the take on the right.
        assertColor(Color.RED, frame.getPixel(2, 477));
        // Both sample points sit 3 px above the bottom edge of the 480 px frame, at x 2 and x 477,
        // one in each half; assertColor allows 12 per channel.
        assertColor(Color.BLUE, frame.getPixel(477, 477));
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        // The green sticker and the text's white letters.
        for (int color : new int[]{0x00C000, 0xC0C0C0}) {
            // Masking with 0xC0C0C0 keeps the top two bits of each channel, so pure green 0x00FF00
            // becomes 0x00C000 and white 0xFFFFFF becomes 0xC0C0C0, and nearby shades from scaling
            // land in the same bucket; more than 100 pixels of each must be found.
            assertTrue(Arrays.stream(pixels).filter(pixel -> (pixel & 0xC0C0C0) == color).count() > 100);
        }

        assertEquals(context.getString(R.string.export_saved), statusText());
        // The saved dialog's message must name the output file's path.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains(output.getPath()));
        screen.findViewById(R.id.export_done).performClick();
        // Robolectric does not route a finished screen's result, so it is handed to the editor
        // here; the editor is expected to finish on it.
        shadowOf(editor).receiveResult(export.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aTakesSoundIsExportedWithoutMusic() throws Exception {
        export(1, false);
        await(() -> status != 0);
        assertEquals(BaseService.STATUS_DONE, status);
        // The take's tone alone.
        assertEquals(loudness(Uri.fromFile(new File(TONE))).get(0), loudness(output).get(0), 300);
    }

    @Test
    public void backCancelsTheExportAndDropsTheHalfFile() throws Exception {
        // A 10 s take makes the run last long enough to catch it at 10 % with a partly written
        // file.
        export(10, true);
        await(() -> progress.contains(10));
        assertTrue(new File(output.getPath()).length() > 0);
        screen.onBackPressed();
        // Back must stop the service; Robolectric only records the stop, so destroy() is called to
        // run the service's teardown.
        assertEquals(VideoRecordService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Both the service's own stop and its final broadcast are awaited before the half file is
        // checked for deletion.
        await(() -> shadowOf(service.get()).isStoppedBySelf() && status != 0);
        assertEquals(BaseService.STATUS_CANCELLED, status);
        assertFalse(new File(output.getPath()).exists());
        assertTrue(screen.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void anOutputPlaceThatCantBeWrittenEndsWithItsStatusAndNoResult() throws Exception {
        // The movies folder is a file.
        File movies = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // delete only removes an empty folder; if it fails, createNewFile returns false and the
        // assert stops the test, so a plain file takes the folder's path.
        movies.delete();
        assertTrue(movies.createNewFile());
        export(1, true);
        await(() -> status != 0);
        assertEquals(BaseService.STATUS_ERROR, status);
        assertEquals(context.getString(R.string.export_failed), statusText());
        assertEquals(View.GONE, screen.findViewById(R.id.export_done).getVisibility());
        assertNotEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Makes the collage in the editor, presses Done, picks 480 and starts the export screen and its service. */
    private void export(int seconds, boolean music) throws Exception {
        // The extras ask for a 2-part collage; type 1 and template 0 are passed as they stand.
        editor = Robolectric.buildActivity(CollageVideoActivity.class, new Intent(context, CollageVideoActivity.class)
                .putExtra("INTENT_COLLAGE_TYPE", 1).putExtra("INTENT_NUM_OF_PARTS", 2).putExtra("INTENT_TEMPLATE_INDEX", 0))
                .setup().visible().get();
        // Runs the work the editor posts after setup before its GL view is used.
        ShadowLooper.idleMainLooper();
        VideoEditorView view = glView(editor);
        // The view's own size is passed as the surface size, with a null GL object, before any
        // cell is tapped.
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());

        tapCell(view, 0);
        click(R.id.btn_pick_image);
        MediaItem item = new MediaItem();
        // A 40 x 40 red PNG in the cache folder, returned to the editor as the picker's single
        // MediaItem.
        item.uri = picture("photo.png", Color.RED);
        answer(new Intent().putParcelableArrayListExtra("INTENT_IMAGE_MODELS", new ArrayList<>(List.of(item))));
        awaitGlThread(view);
        click(R.id.btn_done);
        tapCell(view, 1);
        click(R.id.btn_pick_video);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // peek leaves the recorder request queued, so answer() below still finds and consumes it;
        // its INTENT_OUT_PATH extra says where the take must be written.
        File take = new File(shadowOf(editor).peekNextStartedActivityForResult().intent.getStringExtra("INTENT_OUT_PATH"));
        // The take lasts the seconds argument: 1 s for the content checks, 10 s for the cancel.
        record(take, seconds, true);
        answer(new Intent().setData(Uri.fromFile(take)));
        awaitGlThread(view);
        click(R.id.btn_done);
        // Moves the second overlay's start to 300 ms, which the duration and sound checks count
        // on.
        editor.getOverlays().get(1).setStartTime(300);

        click(R.id.btnStickerSvg);
        click(R.id.sticker_pick);
        Intent stickers = new Intent();
        // The sticker pick is answered through ClipData, one raw Uri of a green 40 x 40 PNG, not
        // through the data Uri.
        stickers.setClipData(ClipData.newRawUri("", picture("sticker.png", Color.GREEN)));
        answer(stickers);
        editor.onBackPressed();
        click(R.id.btnText);
        ((EditText) editor.findViewById(R.id.text_input)).setText("Hello");
        click(R.id.text_add);
        if (music) {
            click(R.id.btnMusic);
            click(R.id.add_music_button);
            // The same tone file is the music, played from its beginning.
            answer(new Intent().setData(Uri.fromFile(new File(TONE))));
            editor.onBackPressed();
        }

        // The GL thread's frame loads the pictures.
        view.onDrawFrame(null);
        // Done waits out 1.5 s after the text and the sticker.
        Thread.sleep(1500);
        click(R.id.done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the size dialog is the 480 choice; the editor then starts the export screen
        // for a result.
        ShadowLooper.idleMainLooper();
        // Taken off the queue here; the first test feeds the screen's result back through it.
        export = shadowOf(editor).getNextStartedActivityForResult();

        // Registered before the screen and service are built, so their first report, progress 0,
        // is not missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                progress.add(intent.getIntExtra("progress", -1));
                status = intent.getIntExtra("status", 0);
                output = intent.getParcelableExtra("output");
            }
        }, new IntentFilter(BaseService.ACTION_STATUS));
        // Building VideoGenerator from the editor's intent makes it start the service, whose
        // intent is then read back from the application's queue.
        screen = Robolectric.buildActivity(VideoGenerator.class, export.intent).setup().get();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) delivers the intent with no flags and start id 1, which begins the
        // export.
        service = Robolectric.buildService(VideoRecordService.class, start).create().startCommand(0, 1);
    }

    /**
     * Clicks an editor view and runs the main-thread work it posts, so dialogs and started screens
     * exist before the next step.
     */
    private void click(int id) {
        editor.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The answer of the screen the editor started for a result. */
    private void answer(Intent data) {
        // getNextStartedActivityForResult removes the pending request it answers, so a later call
        // reaches the next one.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
    }

    /** Lets the worker run and the screen take its reports until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 60 s; past the deadline the assert fails the test, and each
        // turn idles the main looper so queued broadcasts reach the receiver.
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private String statusText() {
        return ((TextView) screen.findViewById(R.id.export_status)).getText().toString();
    }

    /** The output's sound, decoded: the mean absolute sample of each 50 ms. */
    private static List<Integer> loudness(Uri uri) {
        PcmFileSegment pcm = new PcmFileSegment(0, uri, 0L, -1L, 1f, false);
        pcm.prepare();
        List<Integer> windows = new ArrayList<>();
        // Sized to 50 ms of audio in bytes, as AudioMixer counts it; reading stops once read
        // returns 0 or less.
        byte[] buffer = new byte[(int) AudioMixer.usToBytes(50_000L)];
        for (int n; (n = pcm.read(buffer, 0)) > 0; ) {
            ByteBuffer samples = ByteBuffer.wrap(buffer, 0, n).order(ByteOrder.LITTLE_ENDIAN);
            long sum = 0;
            // Samples are 16-bit little-endian, two bytes each; an odd last byte is dropped, and
            // max(1, n / 2) keeps a one-byte read from dividing by zero.
            for (int i = 0; i < n / 2; i++) {
                sum += Math.abs(samples.getShort());
            }
            windows.add((int) (sum / Math.max(1, n / 2)));
        }
        pcm.destroy();
        return windows;
    }

    private static void assertColor(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red, each within 12, and alpha is not
        // checked: expected red 0xFFFF0000 against 0xFFF50308 differs by 10, 3 and 8 and passes.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >>> shift & 255, actual >>> shift & 255, 12);
        }
    }

    private Uri picture(String name, int color) throws Exception {
        File file = new File(context.getCacheDir(), name);
        // One flat colour, written as PNG, which is lossless, so the colour read back is exact.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
