/*
 * Opens the collage editor for a two-cell template and drives each editing panel through clicks,
 * touches and faked activity results. It then checks the editor's overlays, draft fields, player
 * state and the sound written to Robolectric's audio track. Each test starts from open(), which
 * also hands the GL view its surface size, and recordCell answers a cell's capture request with a
 * recorded file. Helpers poll the main looper while background work finishes and build test media
 * in the cache directory (solid PNGs, a checkerboard, a WAV tone). Other helpers measure preview
 * frames and PCM peaks.
 */
package app.collage2;

import static com.gardatro.acapellaeditor.EditorSteps.awaitGlThread;
import static com.gardatro.acapellaeditor.EditorSteps.click;
import static com.gardatro.acapellaeditor.EditorSteps.closePreview;
import static com.gardatro.acapellaeditor.EditorSteps.glView;
import static com.gardatro.acapellaeditor.EditorSteps.record;
import static com.gardatro.acapellaeditor.EditorSteps.showPreview;
import static com.gardatro.acapellaeditor.EditorSteps.tapCell;
import static com.gardatro.acapellaeditor.EditorSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gardatro.acapellaeditor.CollageVideoActivity;
import com.gardatro.acapellaeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.editor.VideoEditorView;
import app.media2.AudioTrackInfo;
import app.overlay.Clip;
import app.overlay3.OverlayControls;
import app.prefs.Preferences;
import audio.mixer.AudioMixer;
import draft.DraftData;
import media.MediaItem;

/**
 * The collage panels' jobs, each from the editor as Home opens it (a two-cell template), through
 * the panels the editor shows. Robolectric has no GL: the test plays the GL thread's part where the
 * view needs it (the surface size).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CollagePanelsTest {

    /**
     * Kept so a test can pause and resume the activity after open(). Each call to open() replaces
     * it.
     */
    private ActivityController<CollageVideoActivity> controller;

    private CollageVideoActivity open() {
        // Collage type 1, two parts and template 0 select the two-cell layout that every test here
        // opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageVideoActivity.class)
                .putExtra("INTENT_COLLAGE_TYPE", 1).putExtra("INTENT_NUM_OF_PARTS", 2).putExtra("INTENT_TEMPLATE_INDEX", 0);
        controller = Robolectric.buildActivity(CollageVideoActivity.class, intent);
        CollageVideoActivity editor = controller.setup().visible().get();
        // Runs the main-thread work posted by setup, so layout has given the GL view its size
        // before that size is read.
        ShadowLooper.idleMainLooper();
        VideoEditorView view = glView(editor);
        // Robolectric has no GL surface, so the view's own size is passed to onSurfaceChanged as
        // the surface would pass it.
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        return editor;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times, 25 ms apart (about 10 seconds), idling the main looper each time
        // so posted callbacks can run. If the condition is still false after that, the final
        // assert fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Uri picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An 80x40 bitmap in one colour is saved as lossless PNG, so the decoded picture keeps
        // exactly that colour.
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** A 160x160 black-and-white checkerboard of 8-pixel squares. */
    private static Uri checkerboard() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 160; y++) {
                // The colour depends on whether the sum of the two square indices is even. Pixel
                // (9, 0) lies in square (1, 0), sum 1, so it is white; pixel (9, 9) lies in square
                // (1, 1), sum 2, so it is black.
                bitmap.setPixel(x, y, (x / 8 + y / 8) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "checkerboard.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static CollagePartFragment cellPanel(CollageVideoActivity editor) {
        for (androidx.fragment.app.Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            // Returns the first visible CollagePartFragment, or null when no cell panel shows. The
            // tests use that null to check that the panel closed.
            if (fragment instanceof CollagePartFragment && fragment.isVisible()) {
                return (CollagePartFragment) fragment;
            }
        }
        return null;
    }

    /** The cell's panel records a take for it: the chooser's Clear, then the capture's answer. */
    private static void recordCell(CollageVideoActivity editor, int index, int seconds, boolean withSound) throws Exception {
        tapCell(glView(editor), index);
        click(editor, R.id.btn_change_media);
        click(editor, R.id.btn_pick_video);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The capture intent names where the take must be written. The file is filled with the
        // wanted seconds, with or without sound, before the result is delivered.
        File take = new File(capture.getStringExtra("INTENT_OUT_PATH"));
        record(take, seconds, withSound);
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(take)));
        // The editor applies the result on the GL thread, so the test waits for that thread and
        // then idles the main looper for UI updates posted afterwards.
        awaitGlThread(glView(editor));
        ShadowLooper.idleMainLooper();
    }

    /** A drag along the view from its left edge to the fraction of its width. */
    private static void slide(View view, float fraction) {
        // The drag starts at x = 1 and ends at the given fraction of the width, all at mid-height.
        // For a 300-pixel bar, 0.4 ends at x = 120.
        float x = fraction * view.getWidth();
        touch(view, MotionEvent.ACTION_DOWN, 1, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_MOVE, x, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, x, view.getHeight() / 2f);
    }

    @Test
    public void cellPanelChangesMediaSwapsCellsTogglesRepeatAndCloses() throws Exception {
        // Covers the cell panel in order: an image from the picker, the GIF button's dialog, two
        // takes, swapping cells, the repeat box, and Done.
        CollageVideoActivity editor = open();
        tapCell(glView(editor), 0);
        assertNotNull(cellPanel(editor));
        click(editor, R.id.btn_pick_image);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        MediaItem item = new MediaItem();
        item.uri = picture("photo.png", Color.RED);
        // The picker's answer carries a list of MediaItem under INTENT_IMAGE_MODELS. The first
        // cell's clip is expected to take the first item's URI.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("INTENT_IMAGE_MODELS", new ArrayList<>(List.of(item))));
        awaitGlThread(glView(editor));
        ShadowLooper.idleMainLooper();
        assertEquals(item.uri, ((Clip) editor.getOverlays().get(0)).getImageUri());
        click(editor, R.id.btn_pick_gif);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Cell 0 gets a 2 s take and cell 1 a 3 s take, so overlay 0 holds the shorter video until
        // the swap.
        recordCell(editor, 0, 2, true);
        recordCell(editor, 1, 3, true);
        OverlayControls shorter = editor.getOverlays().get(0), longer = editor.getOverlays().get(1);
        assertTrue(shorter.isVideo() && longer.isVideo());
        // The longer cell to the other's place.
        tapCell(glView(editor), 1);
        // Replace is pressed with cell 1 selected, and the next tap on cell 0 names the other
        // place. The overlay list then holds the same two objects in swapped order.
        click(editor, R.id.btn_replace);
        tapCell(glView(editor), 0);
        assertSame(longer, editor.getOverlays().get(0));
        assertSame(shorter, editor.getOverlays().get(1));

        // Only the shorter video may repeat until the longer one ends.
        tapCell(glView(editor), 0);
        // After the swap, cell 0 holds the longer video, so its repeat box is hidden. Cell 1 holds
        // the shorter one, so its box shows.
        assertEquals(View.GONE, editor.findViewById(R.id.cb_repeat).getVisibility());
        tapCell(glView(editor), 1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.cb_repeat).getVisibility());
        click(editor, R.id.cb_repeat);
        // Checking repeat leaves the shorter overlay not enabled, and unchecking it enables the
        // overlay again.
        assertFalse(shorter.isEnabled());
        click(editor, R.id.cb_repeat);
        assertTrue(shorter.isEnabled());
        click(editor, R.id.btn_done);
        // Done closes the panel, so no visible cell fragment remains.
        assertEquals(null, cellPanel(editor));
    }

    @Test
    public void trimMovesTheCellsStartAndEndByDragStepsAndTypedTime() throws Exception {
        CollageVideoActivity editor = open();
        recordCell(editor, 0, 3, true);
        OverlayControls cell = editor.getOverlays().get(0);
        // The 3 s take's end is expected within 50 ms of 3000 ms. The exact value is kept for the
        // end-step check below.
        assertEquals(3000, cell.getEndTime(), 50);
        int end = cell.getEndTime();
        click(editor, R.id.btn_trim);
        com.jaygoo.widget.RangeSeekBar range = editor.findViewById(R.id.range_seek_bar);
        // Dragging from the bar's left edge to its middle moves the start thumb to about half of
        // the 3 s take, which is between 1000 and 2000 ms.
        touch(range, MotionEvent.ACTION_DOWN, 0, range.getHeight() / 2f);
        touch(range, MotionEvent.ACTION_MOVE, range.getWidth() / 2f, range.getHeight() / 2f);
        touch(range, MotionEvent.ACTION_UP, range.getWidth() / 2f, range.getHeight() / 2f);
        int start = cell.getStartTime();
        assertTrue(String.valueOf(start), start > 1000 && start < 2000);
        // Each step button moves its edge by 100 ms: start goes up by 100 and end goes down by
        // 100. The end label then shows the new end, formatted.
        click(editor, R.id.btn_start_increase);
        click(editor, R.id.btn_end_decrease);
        assertEquals(start + 100, cell.getStartTime());
        assertEquals(end - 100, cell.getEndTime());
        assertEquals(app.util.TimeFormatter.format(end - 100), ((TextView) editor.findViewById(R.id.tv_end_time)).getText().toString());

        click(editor, R.id.tv_start_time);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.sec_et)).setText("9");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("The value is not valid", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((android.widget.EditText) dialog.findViewById(R.id.sec_et)).setText("0");
        ((android.widget.EditText) dialog.findViewById(R.id.ms_et)).setText("500");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(500, cell.getStartTime());

        // Preview makes the trimmed cell the player manager's current item, and the button's text
        // turns to Stop.
        click(editor, R.id.btn_preview_trim);
        assertSame(cell, editor.getPlayerManager().getCurrent());
        assertEquals("Stop", ((TextView) editor.findViewById(R.id.btn_preview_trim)).getText().toString());
    }

    @Test
    public void volumeSliderSetsTheCellsVolumeAndPreviewPlaysIt() throws Exception {
        CollageVideoActivity editor = open();
        recordCell(editor, 0, 2, true);
        OverlayControls cell = editor.getOverlays().get(0);
        click(editor, R.id.btn_volume);
        // A drag to 0.4 of the bar sets the volume near 40%. The value is read from getScale as a
        // fraction, and the label must show the same rounded percent.
        slide(editor.findViewById(R.id.seek_volume), 0.4f);
        int percent = Math.round(cell.getScale() * 100);
        assertTrue(String.valueOf(percent), percent >= 35 && percent <= 45);
        assertEquals("Volume : " + percent, ((TextView) editor.findViewById(R.id.tv_volume)).getText().toString());
        // The first click plays the cell and shows Stop. The second click stops it, clearing the
        // current item and showing Play.
        click(editor, R.id.btn_preview_volume);
        assertSame(cell, editor.getPlayerManager().getCurrent());
        assertEquals("Stop", ((TextView) editor.findViewById(R.id.btn_preview_volume)).getText().toString());
        click(editor, R.id.btn_preview_volume);
        assertEquals(null, editor.getPlayerManager().getCurrent());
        assertEquals("Play", ((TextView) editor.findViewById(R.id.btn_preview_volume)).getText().toString());
    }

    @Test
    public void backgroundTakesAColourOfTheBarOrAPhotoBlurredOrNot() throws Exception {
        CollageVideoActivity editor = open();
        recordCell(editor, 0, 1, true);
        click(editor, R.id.btnBackground);
        click(editor, R.id.tv_picker);
        View colours = editor.findViewById(R.id.vw_colors_panel);
        // A touch 30% across the colour bar, 5 pixels from its top, is expected to give draft
        // bgType 1. The draft value should equal the color_bar drawable's pixel at the same
        // fraction, decoded here for comparison.
        touch(colours, MotionEvent.ACTION_DOWN, colours.getWidth() * 0.3f, 5);
        Bitmap bar = BitmapFactory.decodeResource(editor.getResources(), R.drawable.color_bar);
        DraftData draft = (DraftData) editor.createDraft();
        assertEquals(1, draft.bgType);
        assertEquals(bar.getPixel((int) (0.3f * bar.getWidth()), 10), draft.bgValue);

        // Back leaves the colour picker for the background panel, whose options tab offers a
        // photo.
        editor.onBackPressed();
        click(editor, R.id.tv_options);
        click(editor, R.id.btn_pick_photo);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        MediaItem photo = new MediaItem();
        photo.uri = checkerboard();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("INTENT_IMAGE_MODELS", new ArrayList<>(List.of(photo))));
        // The activity is paused and resumed after the result arrives, as on return from the
        // picker. After that, the background picture should hold the checkerboard's URI.
        controller.pause().resume();
        assertEquals(photo.uri, editor.getBackgroundPicture().getUri());
        // rb_false keeps the photo sharp, which the draft records as bgType 2. Later, rb_true
        // blurs it, recorded as bgType 3.
        click(editor, R.id.rb_false);
        draft = (DraftData) editor.createDraft();
        assertEquals(2, draft.bgType);
        assertFalse(draft.bgBlur);
        // The preview's empty cell shows the background photo sharp (grey only at the squares'
        // scaled edges), then blurred.
        assertTrue(greyInEmptyCell(editor) < 0.3f);
        click(editor, R.id.btnBackground);
        click(editor, R.id.tv_options);
        click(editor, R.id.rb_true);
        draft = (DraftData) editor.createDraft();
        assertEquals(3, draft.bgType);
        assertTrue(draft.bgBlur);
        assertTrue(greyInEmptyCell(editor) > 0.5f);
    }

    /** The share of the preview's first picture, in the second (empty) cell, that is neither black nor white. */
    private static float greyInEmptyCell(CollageVideoActivity editor) throws Exception {
        // Marks the preview notice as already shown, so no dialog holds up the posted frames.
        Preferences.getInstance().putBoolean("PREVIEW_MESSAGE_SHOWN_KEY", true);
        List<Bitmap> posted = new CopyOnWriteArrayList<>();
        showPreview(editor, pixels -> posted.add(pixels.copy(Bitmap.Config.ARGB_8888, false)));
        // Waits until at least two frames have been posted and measures the second one.
        await(() -> posted.size() > 1);
        closePreview(editor);
        Bitmap frame = posted.get(1);
        int grey = 0, all = 0;
        // Scans the right half of the frame, starting two columns past the middle, and counts
        // pixels whose red lies strictly between 32 and 224 as grey. A sharp checkerboard gives
        // mostly reds of 0 or 255, and a blurred one mostly greys.
        for (int x = frame.getWidth() / 2 + 2; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++, all++) {
                int red = Color.red(frame.getPixel(x, y));
                grey += red > 32 && red < 224 ? 1 : 0;
            }
        }
        return (float) grey / all;
    }

    @Test
    public void borderSlidersSetTheLayoutsBorderWidthAndRadius() throws Exception {
        CollageVideoActivity editor = open();
        click(editor, R.id.btnAdjust);
        // Read before the sliders move, to compare with the content rect afterwards.
        RectF cell = glView(editor).getLayout().getCellRect(0);
        slide(editor.findViewById(R.id.sb_width), 0.5f);
        slide(editor.findViewById(R.id.sb_radius), 0.5f);
        // With both sliders at half, the border width is near 0.025 and the radius near 0.05. The
        // content rect must be narrower than the cell by exactly the border width, and the draft
        // keeps the same radius.
        assertEquals(0.025f, editor.getBorderWidth(), 0.003f);
        assertEquals(0.05f, editor.getBorderRadius(), 0.006f);
        assertEquals(cell.width() - editor.getBorderWidth(), glView(editor).getLayout().getContentRect(0).width(), 1e-4);
        DraftData draft = (DraftData) editor.createDraft();
        assertEquals(editor.getBorderRadius(), draft.borderRadius, 0f);
    }

    @Test
    public void musicIsAddedTrimmedFadedPlayedWithTheCellsAndClearedAndACellsSoundPlaysAndTrims() throws Exception {
        CollageVideoActivity editor = open();
        recordCell(editor, 0, 2, true);
        click(editor, R.id.btn_done);
        click(editor, R.id.btnMusic);
        click(editor, R.id.add_music_button);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The music picker asks for any audio type. The test answers it with a 3 s WAV tone.
        assertEquals("audio/*", pick.getType());
        Uri tone = tone(3);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tone));
        AudioTrackInfo music = editor.getMusicInfo();
        assertEquals(tone, music.uri);
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        click(editor, R.id.btnMusic);
        RecyclerView list = editor.findViewById(R.id.audio_list);
        // The audio list holds two rows: the cell's sound row first and the music row second.
        assertEquals(2, list.getChildCount());
        View musicRow = list.getChildAt(1);
        musicRow.findViewById(R.id.audio_end_minus).performClick();
        // End minus moves the music's end back 100 ms, from 3,000,000 µs to 2,900,000 µs.
        assertEquals(2_900_000, music.endTimeUs);
        slide(musicRow.findViewById(R.id.audio_volume), 0.5f);
        assertEquals(0.5f, music.volume, 0.05f);
        click(editor, R.id.fade_in_check);

        // Play all: the cell's half second of sound, with the music under it, fading in.
        ByteBuffer pcm = playAll(editor);
        // With fade in on, the start of the mix is much quieter than a later stretch. The peak
        // over 0–10 ms, times 8, must stay below the peak over 250–260 ms.
        assertTrue(peak(pcm, 0, 10) * 8 < peak(pcm, 250, 260));

        // A 40-minute song's edges step past the 35.8 minutes that an int of microseconds holds.
        music.durationUs = 2_400_000_000L;
        music.startTimeUs = 2_300_000_000L;
        music.endTimeUs = 2_350_000_000L;
        musicRow.findViewById(R.id.audio_start_plus).performClick();
        musicRow.findViewById(R.id.audio_end_plus).performClick();
        assertEquals(2_300_100_000L, music.startTimeUs);
        assertEquals(2_350_100_000L, music.endTimeUs);

        // Delete clears the editor's music and leaves one row, the cell's sound.
        musicRow.findViewById(R.id.delete_button).performClick();
        assertEquals(null, editor.getMusicInfo());
        assertEquals(1, list.getAdapter().getItemCount());

        // The cells' list: play and stop a cell's sound, move its start.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        click(editor, R.id.btnClips);
        OverlayControls cell = editor.getOverlays().get(0);
        View cellRow = ((RecyclerView) editor.findViewById(R.id.music_list)).getChildAt(0);
        // Play on the cell's row makes that cell the player manager's current item, and a second
        // click stops it.
        cellRow.findViewById(R.id.play_button).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(cell, editor.getPlayerManager().getCurrent());
        cellRow.findViewById(R.id.play_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, editor.getPlayerManager().getCurrent());
        cellRow.findViewById(R.id.music_start_plus).performClick();
        // Start plus moves the cell's start forward 100 ms, and its label shows 00:00.1.
        assertEquals(100, cell.getStartTime());
        assertEquals("00:00.1", ((TextView) cellRow.findViewById(R.id.start_time_text)).getText().toString());

        // The list's view made again without onCreate, as when it comes back from the back stack.
        androidx.fragment.app.FragmentManager fm = editor.getSupportFragmentManager();
        androidx.fragment.app.Fragment clips = fm.findFragmentByTag(CollageMusicFragment.class.getName());
        // Detaching and then attaching the fragment destroys and recreates its view without
        // onCreate. The list must still be visible afterwards.
        fm.beginTransaction().detach(clips).commitNow();
        fm.beginTransaction().attach(clips).commitNow();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.music_list).getVisibility());
    }

    @Test
    public void playAllPlaysACellsSoundBesideASilentTakeTrimmedToItsEnd() throws Exception {
        CollageVideoActivity editor = open();
        // Cell 0 gets a 2 s silent take and cell 1 a 1 s take with sound.
        recordCell(editor, 0, 2, false);
        recordCell(editor, 1, 1, true);
        click(editor, R.id.btn_done);
        // The silent take keeps its last 0.3 s.
        editor.getOverlays().get(0).setStartTime(1700);
        click(editor, R.id.btnMusic);
        assertTrue(peak(playAll(editor), 100, 400) > 1000);
    }

    /** The music panel's play all, to its end: the sound written to the track. */
    private static ByteBuffer playAll(CollageVideoActivity editor) throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every buffer written to any shadow AudioTrack while play all runs.
        ShadowAudioTrack.OnAudioDataWrittenListener sink = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(sink);
        click(editor, R.id.play_all_button);
        // Waiting ends once some sound has been written and the player has stopped. The listener
        // is then removed so later audio is not added to this buffer.
        await(() -> played.size() > 0 && !editor.getAudioPlayer().isPlaying());
        ShadowAudioTrack.removeAudioDataListener(sink);
        // Samples are read as little-endian 16-bit values.
        return ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A WAV of a 440 Hz tone, 16-bit mono at 8 kHz. */
    private static Uri tone(int seconds) throws Exception {
        // At 8000 samples per second, 3 s gives 24,000 samples, or 48,000 data bytes.
        int samples = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // This is the 44-byte WAV header. It holds the RIFF size (36 plus the data bytes), a
        // 16-byte PCM fmt chunk (format 1, one channel, 8000 Hz, byte rate 16000, block align 2,
        // 16 bits) and the data chunk's size.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            // The amplitude is 12000 out of the 32767 range. At 8 kHz, a 440 Hz cycle spans about
            // 18.2 samples.
            wav.putShort((short) (12000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "music.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return Uri.fromFile(file);
    }

    /** The largest sample between the two times in ms. */
    private static int peak(ByteBuffer pcm, int fromMs, int toMs) {
        int peak = 0;
        // usToBytes turns the two times into byte offsets in the played stream. Stepping by 2
        // reads each 16-bit sample in turn.
        for (int pos = (int) AudioMixer.usToBytes(fromMs * 1000L); pos < AudioMixer.usToBytes(toMs * 1000L); pos += 2) {
            peak = Math.max(peak, Math.abs(pcm.getShort(pos)));
        }
        return peak;
    }
}
