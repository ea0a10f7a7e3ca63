package app.video;

import com.gardatro.acapellaeditor.R;

public final class AppResources {
    /**
     * Views of the capture screen and of the track choice rows.
     */
    public static final int optionsView = R.id.optionsView;
    public static final int toolsView = R.id.toolsView;
    public static final int music_bv = R.id.music_bv;
    public static final int video_sv = R.id.video_sv;
    public static final int video_layout = R.id.video_layout;
    public static final int thumbnail = R.id.thumbnail;
    public static final int title = R.id.title;
}
