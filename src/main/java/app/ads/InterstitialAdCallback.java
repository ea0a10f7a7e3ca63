package app.ads;

import app.util.AppHelper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Class used to handle interstitial ad lifecycle events.
 */
public final class InterstitialAdCallback extends FullScreenContentCallback {
  final InterstitialAd ad;

  InterstitialAdCallback(InterstitialAd ad) {
    this.ad = ad;
  }

  /**
   * Called when an ad dismisses full screen content.
   */
  @Override
  public void onAdDismissedFullScreenContent() {
    // Load the next ad once the shown one is dismissed.
    InterstitialAd.reloadInterstitial(ad);
  }

  /**
   * Called when an ad fails to show full screen content.
   *
   * @param error The error.
   */
  @Override
  public void onAdFailedToShowFullScreenContent(AdError error) {
    // Only logs. The loaded ad is kept, so a later showAd can try it again.
    AppHelper.log("MyInterstitialAd", "Admob onAdFailedToLoad:" + error);
  }

  /**
   * Called when an ad shows full screen content.
   */
  @Override
  public void onAdShowedFullScreenContent() {
    AppHelper.log("MyInterstitialAd", "onAdShowedFullScreenContent()");
    // Cleared as soon as it is on screen, so showAd cannot show the same ad twice before the
    // reload on dismissal.
    InterstitialAd.setInterstitialAd(ad, null);
  }
}
