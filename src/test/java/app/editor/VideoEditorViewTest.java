package app.editor;

import static com.gardatro.acapellaeditor.EditorSteps.awaitGlThread;
import static com.gardatro.acapellaeditor.EditorSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.collage3.DraftUtils;
import app.effect.EffectPool;
import app.overlay3.OverlayControls;
import app.sticker.model.EditableItem;
import callback.ViewCallback;
import draft.DraftData;
import media.MediaItem;
import model.AudioClip;

/**
 * The collage editor's jobs under Robolectric: the test plays the GL thread's part by reporting
 * the surface size and drawing frames; queued GL events run on the view's own GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void templateOpensWithEmptyCells() {
        VideoEditorView view = openTemplate(201);
        assertEquals(2, view.getNumOfEmpty());
        assertEquals(new RectF(0, 0.5f, 1, 1), view.getLayout().getCellRect(1));
        assertEquals(100, view.getOverlays().get(1).getViewHeight(), 0);
    }

    @Test
    public void pickedMediaFillTheCells() throws Exception {
        VideoEditorView view = openTemplate(200);
        Uri photo = photo(), video = video();
        view.addMediaItems(Arrays.asList(picked(0, photo), picked(1, video)));
        view.onDrawFrame(null);
        assertEquals(0, view.getNumOfEmpty());
        List<AudioClip> cells = view.getClipInfos();
        assertEquals(photo, cells.get(0).getUri());
        assertFalse(cells.get(0).isVideo());
        // The 80x40 photo covers its 200x200 cell, which shows the middle half of it.
        assertEquals(new RectF(0.25f, 0, 0.75f, 1), cells.get(0).getImageRect());
        assertEquals(video, cells.get(1).getUri());
        assertEquals(1000, cells.get(1).getEndTimeMs(), 40);
        assertTrue(new File(((OverlayControls) view.getOverlays().get(1)).getOutputPath()).length() > 0);

        tap(view, 100, 100);
        view.replaceMedia(video, true);
        awaitGlThread(view);
        OverlayControls first = (OverlayControls) view.getOverlays().get(0);
        first.setStartTime(200);
        first.setScale(0.5f);
        cells = view.getClipInfos();
        assertTrue(cells.get(0).isVideo());
        assertEquals(200, cells.get(0).getStartTimeMs());
        assertEquals(0.5f, cells.get(0).getVolume(), 0);
    }

    @Test
    public void draftSavesLoadsAndDuplicates() throws Exception {
        VideoEditorView view = openTemplate(200);
        view.addMediaItems(Arrays.asList(picked(0, photo()), picked(1, video())));
        view.onDrawFrame(null);
        ((OverlayControls) view.getOverlays().get(1)).setStartTime(300);
        view.setBorderWidth(0.02f);
        DraftData draft = new DraftData();
        draft.layoutIndex = 200;
        draft.borderWidth = 0.02f;
        draft.videoParts = view.getClipInfos();
        File file = (File) app.draft.DraftUtils.createDraftFile("video-collage-").first;
        DraftUtils.saveDraft2(draft, file);

        DraftData saved = DraftUtils.loadDrafts(context).get(0).first;
        VideoEditorView restored = openTemplate(saved.layoutIndex);
        restored.applyFrameAsync(saved);
        awaitGlThread(restored);
        restored.onDrawFrame(null);
        List<AudioClip> cells = restored.getClipInfos();
        for (int i = 0; i < 2; i++) {
            AudioClip before = draft.videoParts.get(i), after = cells.get(i);
            assertEquals(before.isVideo(), after.isVideo());
            assertEquals(before.getStartTimeMs(), after.getStartTimeMs());
            assertEquals(before.getEndTimeMs(), after.getEndTimeMs());
            assertEquals(before.getVolume(), after.getVolume(), 0);
            assertEquals(before.getImageRect(), after.getImageRect());
            // The border narrows each cell's content alike.
            assertEquals(before.getBorderlessRect(), after.getBorderlessRect());
            // The media from the cache were copied into the draft's folder.
            assertEquals(file.getParentFile(), new File(after.getUri().getPath()).getParentFile());
        }

        Pair<DraftData, File> copy = DraftUtils.duplicate2(file);
        assertNotEquals(file.getParentFile(), copy.second.getParentFile());
        assertEquals(copy.second.getParentFile(), new File(copy.first.videoParts.get(1).getUri().getPath()).getParentFile());
        assertEquals(2, DraftUtils.loadDrafts(context).size());
    }

    /** A template of EffectPool by its code, cells × 100 + index, on a 400x200 surface. */
    private VideoEditorView openTemplate(int code) {
        VideoEditorView view = new VideoEditorView(context, null, new ViewCallback() {
        }, new StringBuilder());
        EditableItem template = EffectPool.getGroup(code / 100).get(code % 100);
        view.setLayout(template);
        view.addMedia(new Uri[template.getLayer()]);
        view.onSurfaceChanged(null, 400, 200);
        return view;
    }

    private static MediaItem picked(int type, Uri uri) {
        MediaItem item = new MediaItem();
        item.type = type;
        item.uri = uri;
        return item;
    }

    private Uri photo() throws Exception {
        File file = new File(context.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** One second of 64x48 blue frames at 30 fps. */
    private Uri video() {
        File file = new File(context.getCacheDir(), "take.mp4");
        record(file, 1, false);
        return Uri.fromFile(file);
    }

    private static void tap(VideoEditorView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
