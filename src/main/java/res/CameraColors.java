package res;

import com.gardatro.acapellaeditor.R;

public final class CameraColors {
    /**
     * Colours of the capture screen.
     */
    public static final int black = R.color.black;
}
