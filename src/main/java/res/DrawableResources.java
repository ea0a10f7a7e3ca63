package res;

import com.gardatro.acapellaeditor.R;

public final class DrawableResources {
    /**
     * Play state icons, the colour bar of the background picker, and the cells' play buttons.
     */
    public static final int ic_state_playing = R.drawable.ic_state_playing;
    public static final int ic_state_idle = R.drawable.ic_state_idle;
    public static final int color_bar = R.drawable.color_bar;
    public static final int ic_stop = R.drawable.ic_stop;
    public static final int ic_play = R.drawable.ic_play;
    public static final int play_idle = R.drawable.play_idle;
    public static final int play_active = R.drawable.play_active;
}
