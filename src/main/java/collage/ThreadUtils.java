package collage;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import media.MediaItem;

/**
 * Runs the picker's hand-over on the UI thread.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * The picked items are ready as the picker made them: the action runs at once on the UI
     * thread, or is posted there from another thread.
     */
    public static void runWhenReady(List<MediaItem> items, Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
