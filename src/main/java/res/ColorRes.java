package res;

import com.gardatro.acapellaeditor.R;

public final class ColorRes {
    /**
     * Background of the collage preview.
     */
    public static final int preview_background = R.color.preview_background;
}
