package com.giphy.sdk.ui;

import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.ui.themes.GPHTheme;

/**
 * Stand-in for the Giphy SDK dialog settings (GPHSettings): the theme, the content types, whether
 * a choice is confirmed first and the rating. The stand-in dialog (GiphyDialogFragment) shows the
 * local GIF files in the theme's colours.
 */
public final class GPHSettings {
    GPHTheme theme;
    GPHContentType[] mediaTypeConfig;
    boolean showConfirmationScreen;
    RatingType rating;

    public void setTheme(GPHTheme theme) {
        this.theme = theme;
    }

    public GPHTheme getTheme() {
        return theme;
    }

    public void setMediaTypeConfig(GPHContentType[] mediaTypeConfig) {
        this.mediaTypeConfig = mediaTypeConfig;
    }

    public void setShowConfirmationScreen(boolean showConfirmationScreen) {
        this.showConfirmationScreen = showConfirmationScreen;
    }

    public void setRating(RatingType rating) {
        this.rating = rating;
    }
}
