/*
 * Holds the drawable ID used as a placeholder icon in media lists.
 */
package app.video;

import com.gardatro.acapellaeditor.R;

public final class IconRes {
    public static final int placeholderIcon = R.drawable.md_transparent;
}
