package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the Google Mobile Ads interstitial (InterstitialAd). No ad is ever loaded: load
 * answers every request with "no fill", so no instance of it exists and nothing is shown.
 */
public abstract class InterstitialAd {
    /** Loads an interstitial for the unit id: there is none, so the callback is told "no fill". */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill for " + adUnitId));
    }

    /** Sets the callback told when the ad shows, fails to show or is dismissed. */
    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    /** Shows the ad over the activity. */
    public abstract void show(Activity activity);
}
