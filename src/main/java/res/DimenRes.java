package res;

import com.gardatro.acapellaeditor.R;

public final class DimenRes {
    /**
     * Padding around the capture screen's panel items.
     */
    public static final int borderPadding = R.dimen.borderPadding;
}
