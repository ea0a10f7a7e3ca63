/*
 * Maps each screen role to the Activity class started for it, so callers can build their intents
 * from these Class values.
 */
package routes;

import com.gardatro.acapellaeditor.CollageVideoActivity;
import com.gardatro.acapellaeditor.MultiPhotoVideoSelectorActivity;
import com.gardatro.acapellaeditor.VideoGenerator;

import draftlist.DraftListActivity;

/**
 * The screens that the home screen, the editor and the capture screen start.
 */
public final class ActivityRoutes {

    public static final Class<?> COLLAGE_EDITOR = CollageVideoActivity.class;
    public static final Class<?> DRAFT_LIST = DraftListActivity.class;
    public static final Class<?> exportActivity = VideoGenerator.class;
    /**
     * Export and preview point to the same VideoGenerator class, so both routes open the same
     * screen.
     */
    public static final Class<?> previewActivity = VideoGenerator.class;
    public static final Class<?> imageActivity = MultiPhotoVideoSelectorActivity.class;

    private ActivityRoutes() {
    }
}
