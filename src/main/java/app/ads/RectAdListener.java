/*
 * Logs a failed rectangle-ad load and empties the container; the container's visibility is left
 * unchanged.
 */
package app.ads;

import android.view.ViewGroup;

import app.util.AppHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class RectAdListener extends AdListener {
  final ViewGroup container;

  RectAdListener(ViewGroup container) {
    this.container = container;
  }

  @Override
  public void onAdFailedToLoad(LoadAdError error) {
    AppHelper.log("MyRectAd", "onAdFailedToLoad() errorCode:" + error);
    container.removeAllViews();
  }
}
