/*
 * Drives the multi-take recording view through two takes, then checks its list of written videos
 * and that dropping the last take removes it. The test calls the view's surface and frame
 * callbacks itself. After each queued start or stop, it waits on a marker task queued behind that
 * request, so the GL thread has handled it before the next step.
 */
package app.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import callback.ViewCallback;

/**
 * Takes one after another on the multi-take view: each written take is listed, and the last one
 * can be dropped with its file. The test plays the GL thread's part (surface and frames).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordingViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsEachTakeAndDropsTheLast() throws Exception {
        VideoRecordingView view = new VideoRecordingView(RuntimeEnvironment.getApplication(), new ViewCallback() {
        }, new StringBuilder());
        view.layout(0, 0, 64, 48);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 64, 48);
        for (String name : new String[]{"first.mp4", "second.mp4"}) {
            view.queueStartRecord(Uri.fromFile(new File(tmp.getRoot(), name)));
            awaitGlThread(view);
            // One frame is drawn between start and stop so that each take gets content, which the
            // length check on the second file below relies on.
            view.onDrawFrame(null);
            view.queueStopRecord();
            awaitGlThread(view);
        }
        assertEquals(2, view.getVideoPaths().size());
        // The second entry is the last take, so it is the file that deleteLastVideo should remove
        // from disk.
        File second = new File(view.getVideoPaths().get(1).getPath());
        assertTrue(second.length() > 0);
        view.deleteLastVideo();
        assertEquals(1, view.getVideoPaths().size());
        assertFalse(second.exists());
    }

    private static void awaitGlThread(VideoRecordingView view) throws InterruptedException {
        // Events queued on the GL thread run in order, so once this marker counts down, every
        // event queued before it has run. The 10-second timeout fails the test instead of hanging
        // it.
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
