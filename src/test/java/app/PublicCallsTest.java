/*
 * Runs each helper under Robolectric against the runner's application, feeds it small inputs and
 * checks a visible result such as a returned index, a pixel, a label or a probed size. The tests
 * build their own objects and share only the application and its cache directory, so they can run
 * in any order.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import com.android.jni.ImageBlur;
import com.android.view.drawing.DrawingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.analytics.AppMeasurementWrapper;
import app.chars.CharMatcher;
import app.collage2.SelectionState;
import app.collage3.FFmpegUtils;
import app.draft.ProjectVideoUtils;
import app.frames.FrameOverlay;
import app.items.ResourceItem;
import app.media2.VideoTrackInfo;
import app.registry.BuildInfo;
import app.registry.ComponentFactory;
import app.registry.ComponentInfo;
import app.registry.InfoProvider;
import app.resources.ItemListFactory;
import filter.FilterLayer;
import kotlin.KotlinVersion;
import media.MediaItem;
import provider.Component;
import provider.Container;
import util.AssetBitmaps;

/** The public classes that nothing in the app calls yet: each one's calls do their work. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Test
    public void charMatcherFindsAndDescribes() {
        // 'c' sits at index 2 of "abc" when searching from 0, and a matcher of no characters
        // reports -1.
        assertEquals(2, CharMatcher.is('c').indexIn("abc", 0));
        assertEquals(-1, CharMatcher.none().indexIn("abc", 0));
        assertEquals("CharMatcher.is('\\u0041')", CharMatcher.is('A').toString());
    }

    @Test
    public void registryDescribesItsFeatures() {
        Context context = RuntimeEnvironment.getApplication();
        // Four components go in; the expected info line joins name/value pairs with a space, the
        // Kotlin version read by BuildInfo first, then the package name.
        Container container = new Container(Component.of(context, Context.class),
                ComponentFactory.staticComponent("kotlin", BuildInfo.readVersion()),
                ComponentFactory.contextComponent("app", Context::getPackageName),
                ComponentInfo.component());
        assertEquals("kotlin/" + KotlinVersion.CURRENT + " app/com.gardatro.acapellaeditor",
                container.get(InfoProvider.class).getInfo());
    }

    @Test
    public void drawingViewDrawsAStroke() {
        DrawingView view = new DrawingView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 100, 100);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 90, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 90, 0));
        Bitmap bitmap = view.getBitmap();
        // The stroke runs diagonally from (10,10) to (90,90), through (50,50) but far from
        // (10,90), so those two pixels must differ.
        assertNotEquals(bitmap.getPixel(10, 90), bitmap.getPixel(50, 50));
    }

    @Test
    public void imageBlurSpreadsAPixel() {
        Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        bitmap.setPixel(2, 2, Color.WHITE);
        // One white pixel at the centre of a black 5 by 5 bitmap, blurred in place with radius 1:
        // its diagonal neighbour must stop being black and match the centre.
        ImageBlur.blurBitMap(bitmap, 1);
        assertNotEquals(Color.BLACK, bitmap.getPixel(1, 1));
        assertEquals(bitmap.getPixel(2, 2), bitmap.getPixel(1, 1));
    }

    @Test
    public void selectionStateServesTheAssetFrames() {
        SelectionState state = new SelectionState();
        state.loadItems(true, 0, 1);
        FilterLayer frame = state.getSelectedItem();
        assertTrue(frame instanceof FrameOverlay);
        assertNotNull(frame.getThumbnail());
        // The frame's first texture path must load as an asset bitmap, not only its thumbnail.
        assertNotNull(AssetBitmaps.load(frame.getTexturePaths()[0]));
    }

    @Test
    public void itemListFactoryLabelsTheFourStrengths() {
        List<FilterLayer> items = ItemListFactory.buildItems(RuntimeEnvironment.getApplication().getResources());
        assertEquals(4, items.size());
        assertEquals("High", items.get(3).getLabel());
        // Index 3 is the last of the four, labelled High with value 10.
        assertEquals(10, ((ResourceItem) items.get(3)).getValue());
    }

    @Test
    public void photoIsExportedAsAVideoOfTheCanvasHeight() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        MediaItem item = new MediaItem();
        item.id = 7;
        item.uri = Uri.fromFile(photo);
        CountDownLatch done = new CountDownLatch(1);
        // At canvas height 48 the 40 by 30 photo is expected at 48 × 40 / 30 = 64 wide; the
        // callback releases the latch, which the test waits on for up to 20 seconds.
        ProjectVideoUtils.exportAsync(item, 48, done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(1, item.exportState);
        VideoTrackInfo video = FFmpegUtils.probeVideo(item.outputUri, new StringBuilder());
        assertEquals(64f, video.width, 0f);
        assertEquals(48f, video.height, 0f);
        // A track without a uri (a failed probe) is another track.
        assertNotEquals(video, new VideoTrackInfo());
    }

    @Test
    public void measurementWrapperRoundTrips() {
        AppMeasurementWrapper measurement = AppMeasurementWrapper.create(
                RuntimeEnvironment.getApplication(), "app", "editor", "app-id", null);
        measurement.setUserPropertyValue("app", "level", 3);
        // The value set for "level" reads back unchanged from the map fetched with the same first
        // argument.
        assertEquals(3, measurement.getUserPropertyMap("app", null, false).get("level"));
        Bundle params = new Bundle();
        params.putString("name", "export");
        assertEquals("export", measurement.recordEvent(params).getString("name"));
        measurement.setMeasurementEnabled(false);
        // While enabled, recordEvent returns a bundle carrying the given params; once measurement
        // is disabled it returns null.
        assertNull(measurement.recordEvent(params));
    }
}
