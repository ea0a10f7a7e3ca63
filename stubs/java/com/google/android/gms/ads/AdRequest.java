package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request (AdRequest) and its builder. A request carries
 * nothing: no ad server is reached.
 */
public final class AdRequest {
    /** The code of a request that was answered with no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
