package app.ads;

import app.util.AppHelper;

import s8.a_2;
import s8.j_2;

/**
 * Class used to handle interstitial ad lifecycle events.
 */
public final class InterstitialAdCallback extends j_2 {
  final InterstitialAd ad;

  InterstitialAdCallback(InterstitialAd ad) {
    this.ad = ad;
  }

  /**
   * Called when an ad dismisses full screen content.
   */
  @Override
  public void b() {
    // Load the next ad once the shown one is dismissed.
    InterstitialAd.reloadInterstitial(ad);
  }

  /**
   * Called when an ad fails to show full screen content.
   *
   * @param error The error.
   */
  @Override
  public void c(a_2 error) {
    // Only logs. The loaded ad is kept, so a later showAd can try it again.
    AppHelper.log("MyInterstitialAd", "Admob onAdFailedToLoad:" + error);
  }

  /**
   * Called when an ad shows full screen content.
   */
  @Override
  public void e() {
    AppHelper.log("MyInterstitialAd", "onAdShowedFullScreenContent()");
    // Cleared as soon as it is on screen, so showAd cannot show the same ad twice before the
    // reload on dismissal.
    InterstitialAd.setInterstitialAd(ad, null);
  }
}
