/*
 * Drives the collage editor from a template or a saved draft and checks its cells, stickers, text,
 * GIFs, ratio, filter, back handling, export and media chooser. Most tests begin with
 * open(pickTemplate()), which goes through HomeTest.start and a Home tile click, builds the editor
 * from the intent Home started, and passes the GL view's size in by hand. Helpers such as fillCell
 * and recordCell answer the picker and capture activities with results through Robolectric's
 * shadow, then call awaitGlThread so that work queued on the GL thread has run before the next
 * step. Saved drafts are read back through DraftUtils.loadDrafts, which await polls until they
 * appear.
 */
package com.gardatro.acapellaeditor;

import static com.gardatro.acapellaeditor.EditorSteps.awaitGlThread;
import static com.gardatro.acapellaeditor.EditorSteps.click;
import static com.gardatro.acapellaeditor.EditorSteps.glView;
import static com.gardatro.acapellaeditor.EditorSteps.media;
import static com.gardatro.acapellaeditor.EditorSteps.record;
import static com.gardatro.acapellaeditor.EditorSteps.tapCell;
import static com.gardatro.acapellaeditor.EditorSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.collage3.DraftUtils;
import app.editor.VideoEditorView;
import app.overlay.Clip;
import app.overlay.OpenGLOverlay;
import app.overlay3.OverlayControls;
import draft.DraftData;
import filter.FilterLayer;
import media.MediaItem;

/**
 * The collage editor's jobs, each opened from Home as the user does. Robolectric has no GL: the
 * test plays the GL thread's part where the view needs it (the surface size, the captured frame).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditorTest {
    /**
     * The application context, shared by the tests for the cache and external files directories,
     * the draft store and the default preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Home's sixth template tile: 3 cells, template 2. */
    static Intent pickTemplate() {
        // Permissions are granted, so the tile click starts the editor at once; with them denied,
        // Home asks first, as HomeTest.templatePickWaitsForPermission shows.
        HomeActivity home = HomeTest.start(true);
        // The home container's first child holds a list whose odd children are rows of tiles and
        // whose even children are their titles; only the rows' children are collected, in row
        // order.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.home_container)).getChildAt(0)).getChildAt(0);
        List<View> tiles = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i += 2) {
            for (int j = 0; j < ((ViewGroup) list.getChildAt(i)).getChildCount(); j++) {
                tiles.add(((ViewGroup) list.getChildAt(i)).getChildAt(j));
            }
        }
        tiles.get(5).performClick();
        // getNextStartedActivity only returns the intent Home started; open builds the editor from
        // it.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the editor; the GL thread reports the surface's size. */
    static CollageVideoActivity open(Intent intent) {
        // setup drives the activity to resumed and visible, and idling the main looper runs the
        // work it posted, so the GL view has its measured width and height before they are passed
        // on.
        CollageVideoActivity editor = Robolectric.buildActivity(CollageVideoActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        VideoEditorView view = glView(editor);
        // The GL10 argument is null because no GL context exists; only the size matters to the
        // view here.
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        return editor;
    }

    /**
     * The dialog must be an androidx AlertDialog or the cast fails; idling afterwards runs
     * whatever the button's click posted.
     */
    private static void press(android.app.Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the cell, picks the photo in the app's picker, and closes the cell's panel. */
    private static void fillCell(CollageVideoActivity editor, int index, Uri photo) throws InterruptedException {
        // The cell's tap opens its panel, whose image button starts
        // MultiPhotoVideoSelectorActivity for a result.
        tapCell(glView(editor), index);
        click(editor, R.id.btn_pick_image);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MultiPhotoVideoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker's answer is a list of MediaItem under INTENT_IMAGE_MODELS; a single item with
        // only its uri set is enough here.
        MediaItem item = new MediaItem();
        item.uri = photo;
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("INTENT_IMAGE_MODELS", new ArrayList<>(List.of(item))));
        // Waits for the work the result queued on the GL thread before Done closes the panel.
        awaitGlThread(glView(editor));
        click(editor, R.id.btn_done);
    }

    /** Taps the cell and records a take of the given seconds with no backing track (the chooser's Clear). */
    private static void recordCell(CollageVideoActivity editor, int index, int seconds) throws Exception {
        tapCell(glView(editor), index);
        click(editor, R.id.btn_pick_video);
        // The video button opens a chooser dialog; its neutral button, Clear, goes straight to the
        // capture activity with no backing track.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("com.gardatro.acapellaeditor.CaptureActivity", capture.getComponent().getClassName());
        // The editor names the take's output path in the capture intent; the test records the take
        // to that path with EditorSteps.record and returns its file Uri as the capture would.
        File take = new File(capture.getStringExtra("INTENT_OUT_PATH"));
        record(take, seconds, false);
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(take)));
        awaitGlThread(glView(editor));
        click(editor, R.id.btn_done);
    }

    /** A 2 s take in the first cell and a 1 s take in the second, whose panel's Repeat is unchecked. */
    private static void recordTwoTakesRepeatOffInTheShorter(CollageVideoActivity editor) throws Exception {
        // Cell 1 gets the 1 s take and cell 0 the 2 s take, so part 0 is the longer one; the third
        // cell stays empty.
        recordCell(editor, 1, 1);
        recordCell(editor, 0, 2);
        // Tapping cell 1 again reopens its panel, where the checkbox turns Repeat off for that
        // part only.
        tapCell(glView(editor), 1);
        click(editor, R.id.cb_repeat);
        click(editor, R.id.btn_done);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart, about 5 s in all, idling the main looper between
        // checks so posted results land; the final assert fails if the condition never came true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Writes a one-color 80x40 PNG to the cache directory and returns its file Uri; the sticker
     * test relies on that 80x40 size for its handle distance.
     */
    private Uri picture(String name, int color) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static List<String> texts(ListView list) {
        // Reads labels from the adapter, not from child views, so no layout pass is needed.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(list.getAdapter().getItem(i).toString());
        }
        return texts;
    }

    /**
     * A template opens with three cells and no sources; a photo in cell 1 survives a save and
     * reopens from the draft while cell 0 stays empty.
     */
    @Test
    public void templateOpensEmptyCellsAndDraftOpensItsMedia() throws Exception {
        CollageVideoActivity editor = open(pickTemplate());
        assertEquals(3, editor.getOverlays().size());
        for (OverlayControls cell : editor.getOverlays()) {
            assertFalse(cell.hasSource());
        }
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btnSticker).getVisibility());

        Uri photo = picture("photo.png", Color.RED);
        fillCell(editor, 1, photo);
        editor.onBackPressed();
        // With a change made, back asks first, and the positive button finishes the editor.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        // The draft's thumbnail comes in through onBitmapCaptured; a blank 100x100 bitmap is
        // passed, and the test then polls until a draft is on disk.
        editor.onBitmapCaptured(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        await(() -> !DraftUtils.loadDrafts(context).isEmpty());

        // Home's draft row shows the thumbnail, which Robolectric's image decoder can't read: the
        // draft goes to the editor with the extras Home's row sends.
        Pair<DraftData, File> saved = DraftUtils.loadDrafts(context).get(0);
        // layoutIndex packs the part count and template as parts * 100 + template, so 302 gives 3
        // parts and template 2.
        CollageVideoActivity draft = open(new Intent(context, CollageVideoActivity.class)
                .putExtra("INTENT_COLLAGE_TYPE", saved.first.collageType)
                .putExtra("INTENT_NUM_OF_PARTS", saved.first.layoutIndex / 100)
                .putExtra("INTENT_TEMPLATE_INDEX", saved.first.layoutIndex % 100)
                .putExtra("INTENT_DRAFT", saved.first)
                .putExtra("INTENT_DRAFT_PATH", saved.second.getAbsolutePath()));
        awaitGlThread(glView(draft));
        List<OverlayControls> cells = draft.getOverlays();
        assertEquals(3, cells.size());
        assertFalse(cells.get(0).hasSource());
        Uri restored = ((Clip) cells.get(1)).getImageUri();
        // Comparing lengths rather than paths allows the draft to keep its own copy of the photo.
        assertEquals(new File(photo.getPath()).length(), new File(restored.getPath()).length());
    }

    @Test
    public void stickersTextAndGifAreAddedScaledTurnedAndPlaced() throws Exception {
        CollageVideoActivity editor = open(pickTemplate());
        click(editor, R.id.btnStickerSvg);
        click(editor, R.id.sticker_pick);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The sticker picker asks with ACTION_GET_CONTENT; the result holds two pictures in its
        // ClipData, and getVideoClips then lists both.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Intent pictures = new Intent();
        ClipData clips = ClipData.newRawUri("", picture("a.png", Color.GREEN));
        clips.addItem(new ClipData.Item(picture("b.png", Color.BLUE)));
        pictures.setClipData(clips);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, pictures);
        assertEquals(2, editor.getVideoClips().size());

        // Drawn, the selected sticker gets its handles at its opposite corners; they follow it.
        Clip selected = editor.getCurrentOverlay();
        // The last picture added is the one selected.
        assertEquals(editor.getVideoClips().get(1), selected);
        VideoEditorView view = glView(editor);
        // Drawing a frame, even with a null GL object, places the handle views around the selected
        // sticker.
        view.onDrawFrame(null);
        View handle = editor.findViewById(R.id.leftOverlay), commit = editor.findViewById(R.id.rightOverlay);
        // The handles sit at opposite corners, so their distance is the diagonal of the 80x40
        // picture, hypot(80, 40) ≈ 89.4 px, times the sticker's scale, within 2 px.
        assertEquals(Math.hypot(80, 40) * selected.getScale(), Math.hypot(handle.getX() - commit.getX(), handle.getY() - commit.getY()), 2);
        int[] screen = new int[2];
        view.getLocationOnScreen(screen);
        // The sticker's translation is measured from the view's center, so its center on screen
        // adds the view's screen position and half its size.
        float centerX = screen[0] + selected.getTranslateX() + view.getWidth() / 2f;
        float centerY = screen[1] + selected.getTranslateY() + view.getHeight() / 2f;
        float scale = selected.getScale(), angle = selected.getAngle();
        // Dragging the handle from (30, 30) to (60, 30) off the center scales by the change in
        // distance, 67.08 / 42.43 ≈ 1.58, and turns the sticker because the direction moves from
        // 45° to about 26.6°.
        touch(handle, MotionEvent.ACTION_DOWN, centerX + 30, centerY + 30);
        touch(handle, MotionEvent.ACTION_MOVE, centerX + 60, centerY + 30);
        assertEquals(scale * Math.hypot(60, 30) / Math.hypot(30, 30), selected.getScale(), 1e-3);
        assertNotEquals(angle, selected.getAngle(), 1e-3);
        view.onDrawFrame(null);
        assertEquals(Math.hypot(80, 40) * selected.getScale(), Math.hypot(handle.getX() - commit.getX(), handle.getY() - commit.getY()), 2);
        // Placed, it is selected again by a tap on it; a tap on a cell away from it opens the cell.
        touch(commit, MotionEvent.ACTION_DOWN, 0, 0);
        assertNull(editor.getCurrentOverlay());
        // Touches on the view itself take view coordinates, so the screen offset is taken off
        // again.
        touch(view, MotionEvent.ACTION_DOWN, centerX - screen[0], centerY - screen[1]);
        touch(view, MotionEvent.ACTION_UP, centerX - screen[0], centerY - screen[1]);
        assertEquals(selected, editor.getCurrentOverlay());
        assertNotNull(editor.findViewById(R.id.overlay_kind));
        touch(commit, MotionEvent.ACTION_DOWN, 0, 0);
        // With nothing selected, a tap on cell 0 opens that cell's panel, whose pick button then
        // exists.
        tapCell(view, 0);
        assertNotNull(editor.findViewById(R.id.btn_pick_image));

        click(editor, R.id.btnText);
        ((EditText) editor.findViewById(R.id.text_input)).setText("Hello");
        click(editor, R.id.text_add);
        // Text items are kept apart from clips, so the clip count is unchanged.
        assertEquals(1, editor.getTextItems().size());

        // The GIF chooser lists files in the app's external Giphy directory; a file holding only
        // the GIF89a header is enough to appear there as item 0.
        File gif = new File(context.getExternalFilesDir("Giphy"), "wave.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write("GIF89a".getBytes());
        }
        click(editor, R.id.btnGify);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The GIF is added asynchronously, so the test polls until a third clip exists; it becomes
        // the selected one and the text count stays at one.
        await(() -> editor.getVideoClips().size() == 3);
        assertEquals(editor.getVideoClips().get(2), editor.getCurrentOverlay());
        assertEquals(1, editor.getTextItems().size());
    }

    @Test
    public void ratioReshapesThePreviewAndFilterIsSetOnTheCells() throws Exception {
        CollageVideoActivity editor = open(pickTemplate());
        VideoEditorView view = glView(editor);
        click(editor, R.id.btnFilter);
        ((ViewGroup) editor.findViewById(R.id.item_list)).getChildAt(5).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(16f / 9, editor.getWhRatio(), 1e-4);
        assertEquals(16f / 9, (float) view.getWidth() / view.getHeight(), 0.02);

        editor.onBackPressed();
        click(editor, R.id.btnSticker);
        ((ViewGroup) editor.findViewById(R.id.item_list)).getChildAt(1).performClick();
        // The filter reaches the cells on the GL thread, so the test waits before reading each
        // cell's private layers array by reflection, which must hold that one filter alone.
        awaitGlThread(view);
        Field layers = OpenGLOverlay.class.getDeclaredField("layers");
        layers.setAccessible(true);
        FilterLayer mono = editor.getItems().get(1);
        for (OverlayControls cell : editor.getOverlays()) {
            assertEquals(List.of(mono), Arrays.asList((FilterLayer[]) layers.get(cell)));
        }
    }

    @Test
    public void backAsksOnlyWithChangesAndLeavingSavesTheDraft() throws Exception {
        CollageVideoActivity empty = open(pickTemplate());
        // An untouched editor closes on back without any dialog.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        CollageVideoActivity editor = open(pickTemplate());
        recordTwoTakesRepeatOffInTheShorter(editor);
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(editor.isFinishing());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        // Exactly one draft shows that the untouched editor saved none.
        editor.onBitmapCaptured(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        await(() -> DraftUtils.loadDrafts(context).size() == 1);

        Pair<DraftData, File> saved = DraftUtils.loadDrafts(context).get(0);
        // The thumbnail is written as thumb.png beside the draft file and must not be empty.
        assertTrue(new File(saved.second.getParentFile(), "thumb.png").length() > 0);
        // 302 is 3 parts and template 2; the empty third cell still counts as a part. Part 0 keeps
        // Repeat on and part 1, the shorter take, has it off.
        assertEquals(302, saved.first.layoutIndex);
        assertEquals(3, saved.first.videoParts.size());
        assertTrue(saved.first.videoParts.get(0).isRepeat());
        assertFalse(saved.first.videoParts.get(1).isRepeat());
        // Home's draft row shows the collage's length, its longest take.
        HomeActivity home = HomeTest.start(true);
        click(home, R.id.btn_home_draft);
        View row = ((ViewGroup) home.findViewById(R.id.draft_list)).getChildAt(0);
        // The row shows the length as mm:ss.t; the 2 s take is the longest, so 00:02.0.
        assertEquals("00:02.0", ((TextView) row.findViewById(R.id.draft_time)).getText().toString());
    }

    @Test
    public void doneOffersSizesAndStartsTheExportWithTheDraft() throws Exception {
        CollageVideoActivity editor = open(pickTemplate());
        recordTwoTakesRepeatOffInTheShorter(editor);
        click(editor, R.id.done);
        // With PREF_ALWAYS_ASK_RESO at its default, Done lists five sizes; item 1 must read 720p
        // with a size estimate starting with a nonzero digit, and the assert message shows the
        // actual text.
        ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, sizes.getAdapter().getCount());
        assertTrue(texts(sizes).get(1), texts(sizes).get(1).matches("720p \\(about [1-9].*\\)"));
        // Picking 720p stores "720" as the output size and starts VideoGenerator for a result,
        // with the draft in INTENT_PARAMS.
        sizes.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("720", PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_OUTPUT_VIDEO_SIZE", null));
        Intent export = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(VideoGenerator.class.getName(), export.getComponent().getClassName());
        DraftData draft = export.getParcelableExtra("INTENT_PARAMS");
        assertEquals(720, draft.videoWidth);
        assertTrue(draft.videoParts.get(0).isVideo());
        // The 2 s take is 60 frames at 30 fps, the last stamped at 1966.7 ms, so 2000 ms within 50
        // ms allows for the last frame's length.
        assertEquals(2000, draft.videoParts.get(0).getEndTimeMs(), 50);
        assertTrue(draft.videoParts.get(0).isRepeat());
        assertFalse(draft.videoParts.get(1).isRepeat());

        // With the preference off, Done skips the size list and starts the export at once, even
        // from an editor with no takes.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREF_ALWAYS_ASK_RESO", false).commit();
        CollageVideoActivity direct = open(pickTemplate());
        click(direct, R.id.done);
        assertEquals(VideoGenerator.class.getName(), shadowOf(direct).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void mediaChooserListsVideoCellsAndMusic() throws Exception {
        CollageVideoActivity editor = open(pickTemplate());
        recordCell(editor, 0, 2);
        click(editor, R.id.btnMusic);
        click(editor, R.id.add_music_button);
        ShadowActivity.IntentForResult musicPick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("audio/*", musicPick.intent.getType());
        shadowOf(editor).receiveResult(musicPick.intent, Activity.RESULT_OK, new Intent().setData(media("tone.wav")));
        assertNotNull(editor.getMusicInfo());
        editor.onBackPressed();

        tapCell(glView(editor), 2);
        click(editor, R.id.btn_pick_video);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // After one recorded cell and added music, the chooser's list has two entries; its buttons
        // are File, Gallery and Clear, the last being the one recordCell presses.
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        assertEquals("File", chooser.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Gallery", chooser.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Clear", chooser.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }
}
