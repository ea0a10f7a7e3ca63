/*
 * Holds the style ID that the media options dialog is built with.
 */
package app.video;

import com.gardatro.acapellaeditor.R;

public final class ThemeRes {
    public static final int theme = R.style.AppTheme_Dialog_Dark;
}
