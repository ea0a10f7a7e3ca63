package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads size (AdSize): the two sizes the callers ask for, in dp.
 */
public final class AdSize {
    /** The standard banner. */
    public static final AdSize BANNER = new AdSize(320, 50);
    /** The medium rectangle. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
