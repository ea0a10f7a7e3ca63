package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads view listener (AdListener). onAdFailedToLoad(error) is told
 * when a load fails.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
