package com.giphy.sdk.core.models;

/**
 * Stand-in for the Giphy SDK set of renditions of a GIF (Images): the fixed-height one.
 */
public class Images {
    private final Image fixedHeight;

    public Images(Image fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public Image getFixedHeight() {
        return fixedHeight;
    }
}
