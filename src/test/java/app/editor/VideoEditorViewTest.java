/*
 * Drives a collage editor view through its public methods: it opens a template, fills the cells
 * with a generated photo and video, and checks the per-cell clip data the view reports. The
 * surface size is reported by hand and frames are drawn by calling onDrawFrame directly, so layout
 * and media loading run without a real GL context. A tap selects a cell, replaceMedia then puts a
 * video into it, and the overlay's setters change that cell's start time and volume.
 */
package app.editor;

import static com.gardatro.acapellaeditor.EditorSteps.awaitGlThread;
import static com.gardatro.acapellaeditor.EditorSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.effect.EffectPool;
import app.overlay3.OverlayControls;
import app.sticker.model.EditableItem;
import callback.ViewCallback;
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
    public void pickedMediaFillTheCells() throws Exception {
        // Code 200 is group 2, index 0: the first two-cell template.
        VideoEditorView view = openTemplate(200);
        Uri photo = photo(), video = video();
        view.addMediaItems(Arrays.asList(picked(0, photo), picked(1, video)));
        // One drawn frame lets the view place the picked media into the cells before anything is
        // checked.
        view.onDrawFrame(null);
        assertEquals(0, view.getNumOfEmpty());
        List<AudioClip> cells = view.getClipInfos();
        assertEquals(photo, cells.get(0).getUri());
        assertFalse(cells.get(0).isVideo());
        // The 80x40 photo covers its 200x200 cell, which shows the middle half of it.
        assertEquals(new RectF(0.25f, 0, 0.75f, 1), cells.get(0).getImageRect());
        assertEquals(video, cells.get(1).getUri());
        // The take lasts one second; 40 ms of slack covers about one frame at 30 fps (33 ms).
        assertEquals(1000, cells.get(1).getEndTimeMs(), 40);
        // The video cell's overlay has an output file, which must already hold data.
        assertTrue(new File(((OverlayControls) view.getOverlays().get(1)).getOutputPath()).length() > 0);

        // (100, 100) falls in the left 200x200 cell of the 400x200 surface, selecting cell 0 as
        // the target of replaceMedia.
        tap(view, 100, 100);
        view.replaceMedia(video, true);
        // replaceMedia does its work on the GL thread; waiting for that thread makes the overlay
        // list reflect the swap before it is read.
        awaitGlThread(view);
        OverlayControls first = (OverlayControls) view.getOverlays().get(0);
        // These setters feed getClipInfos: the start time becomes the clip's start and the scale
        // its volume, as the checks below show.
        first.setStartTime(200);
        first.setScale(0.5f);
        cells = view.getClipInfos();
        assertTrue(cells.get(0).isVideo());
        assertEquals(200, cells.get(0).getStartTimeMs());
        assertEquals(0.5f, cells.get(0).getVolume(), 0);
    }

    /** A template of EffectPool by its code, cells × 100 + index, on a 400x200 surface. */
    private VideoEditorView openTemplate(int code) {
        // The view gets an empty callback and a debug buffer.
        VideoEditorView view = new VideoEditorView(context, null, new ViewCallback() {
        }, new StringBuilder());
        // The division picks the group and the remainder the index, e.g. 200 gives group 2, item
        // 0.
        EditableItem template = EffectPool.getGroup(code / 100).get(code % 100);
        view.setLayout(template);
        // An array of nulls, one per layer of the template, leaves every cell empty until media
        // are added.
        view.addMedia(new Uri[template.getLayer()]);
        // This is the size the GL thread would report; 400x200 splits the two-cell template into
        // 200x200 cells.
        view.onSurfaceChanged(null, 400, 200);
        return view;
    }

    private static MediaItem picked(int type, Uri uri) {
        MediaItem item = new MediaItem();
        // Type 0 marks a photo and 1 a video, as the picks in the first test use them.
        item.type = type;
        item.uri = uri;
        return item;
    }

    private Uri photo() throws Exception {
        File file = new File(context.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        // A solid red 80x40 image has a 2:1 aspect ratio, wider than the square cell it will fill.
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** One second of 64x48 blue frames at 30 fps. */
    private Uri video() {
        File file = new File(context.getCacheDir(), "take.mp4");
        // EditorSteps.record writes the one-second take into the cache file.
        record(file, 1, false);
        return Uri.fromFile(file);
    }

    private static void tap(VideoEditorView view, float x, float y) {
        // Both events share the down time; the up event comes 50 ms later, a short tap with no
        // meta keys.
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
