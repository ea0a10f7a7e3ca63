package app.ads;

import android.view.ViewGroup;

import app.util.AppHelper;

import s8.b_2;
import s8.k_2;

/**
 * On a load failure it empties the container so the failed banner does not stay in the layout.
 */
public final class BannerAdListener extends b_2 {
  final ViewGroup container;

  BannerAdListener(ViewGroup container) {
    this.container = container;
  }

  @Override
  public void o(k_2 errorCode) {
    AppHelper.log("MyBannerAd", "onAdFailedToLoad() errorCode:" + errorCode);
    container.removeAllViews();
  }
}
