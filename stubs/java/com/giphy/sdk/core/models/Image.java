package com.giphy.sdk.core.models;

/**
 * Stand-in for the Giphy SDK image rendition (Image): where its GIF file is.
 */
public class Image {
    private final String gifUrl;

    public Image(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }
}
