package app.collage3;

import java.util.List;

import app.collage.CollageActivity;
import app.media2.AudioTrackInfo;
import app.overlay3.OverlayControls;

/**
 * Fills a panel's list with what has sound in the collage: the video cells, in their order, then
 * the music.
 */
public final class AudioLoader {

    private AudioLoader() {
    }

    /**
     * Refills the list in place (the adapters hold it): withMusic adds the music when there is one,
     * withMuted keeps the muted cells, which the music panel lists to be turned on again.
     */
    public static void load(CollageActivity activity, List<Object> list, boolean withMusic, boolean withMuted) {
        list.clear();
        for (OverlayControls cell : activity.getOverlays()) {
            if (cell.isVideo() && cell.hasSource() && (withMuted || !cell.isMuted())) {
                list.add(cell);
            }
        }
        AudioTrackInfo music = activity.getMusicInfo();
        if (withMusic && music != null && music.hasAudio) {
            list.add(music);
        }
    }
}
