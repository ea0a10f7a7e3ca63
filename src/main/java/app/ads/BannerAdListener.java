/*
 * Logs a failed banner load and removes all views from the container; the container keeps its
 * visibility, so it stays in the layout, just empty.
 */
package app.ads;

import android.view.ViewGroup;

import app.util.AppHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class BannerAdListener extends AdListener {
  final ViewGroup container;

  BannerAdListener(ViewGroup container) {
    this.container = container;
  }

  @Override
  public void onAdFailedToLoad(LoadAdError error) {
    AppHelper.log("MyBannerAd", "onAdFailedToLoad() errorCode:" + error);
    container.removeAllViews();
  }
}
