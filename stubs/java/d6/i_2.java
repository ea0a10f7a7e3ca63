package d6;

import com.giphy.sdk.core.models.enums.RatingType;

import h6.c_2;

/**
 * Stand-in for the Giphy SDK dialog settings (GPHSettings), under the names the app's callers use:
 * G the theme, C the content types, E whether a choice is confirmed first, D the rating. The
 * stand-in dialog (GiphyDialogFragment) shows the local GIF files in the theme's colours.
 */
public final class i_2 {
    c_2 theme;
    d_2[] mediaTypes;
    boolean showConfirmation;
    RatingType rating;

    public void G(c_2 theme) {
        this.theme = theme;
    }

    public void C(d_2[] mediaTypes) {
        this.mediaTypes = mediaTypes;
    }

    public void E(boolean showConfirmation) {
        this.showConfirmation = showConfirmation;
    }

    public void D(RatingType rating) {
        this.rating = rating;
    }

    public boolean isDark() {
        return theme == c_2.Dark;
    }
}
