package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads full-screen callback (FullScreenContentCallback): told when
 * the content is dismissed, fails to show or is shown.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
