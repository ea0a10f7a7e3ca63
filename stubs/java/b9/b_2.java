package b9;

import s8.k_2;

/**
 * Stand-in for the Google Mobile Ads interstitial load callback (InterstitialAdLoadCallback),
 * under the name the app's callers use: a(error) when the load fails, b(ad) when an ad is loaded.
 */
public abstract class b_2 {
    public void a(k_2 error) {
    }

    public void b(a_2 interstitialAd) {
    }
}
