/*
 * Re-exports drawable ids from the generated R class so the capture screen's panels can refer to
 * them through this class.
 */
package res;

import com.gardatro.acapellaeditor.R;

public final class DrawableRes {
    /**
     * Backgrounds and icons of the capture screen's panels.
     */
    public static final int selectedBackground = R.drawable.selected_background;
    public static final int backIcon = R.drawable.back_icon;
    public static final int backButtonBackground = R.drawable.back_button_background;
    public static final int itemBackground = R.drawable.item_background;
}
