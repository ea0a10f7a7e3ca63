/*
 * Re-exports four string resource ids from the app's R class as constants of its own.
 */
package app.res;

import com.gardatro.acapellaeditor.R;

public final class ResIds {
    /**
     * Labels of the effect strengths.
     */
    public static final int off = R.string.off;
    public static final int low = R.string.low;
    public static final int medium = R.string.medium;
    public static final int high = R.string.high;
}
