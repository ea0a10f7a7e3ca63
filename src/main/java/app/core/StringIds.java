/*
 * Gives the string resource ids of the media info dialog's labels and its title as constants taken
 * from R.
 */
package app.core;

import com.gardatro.acapellaeditor.R;

public final class StringIds {
    /**
     * Labels of the media info dialog.
     */
    public static final int resolutionLabel = R.string.resolutionLabel;
    public static final int durationLabel = R.string.durationLabel;
    public static final int pathLabel = R.string.pathLabel;
    public static final int locationLabel = R.string.locationLabel;
    public static final int mediaInfoTitle = R.string.mediaInfoTitle;
}
