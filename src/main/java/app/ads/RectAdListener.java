package app.ads;

import android.view.ViewGroup;

import app.util.AppHelper;

import s8.b_2;
import s8.k_2;

/**
 * On a load failure it clears the container so no empty ad view remains.
 */
public final class RectAdListener extends b_2 {
  final ViewGroup container;

  RectAdListener(ViewGroup container) {
    this.container = container;
  }

  @Override
  public void o(k_2 error) {
    AppHelper.log("MyRectAd", "onAdFailedToLoad() errorCode:" + error);
    container.removeAllViews();
  }
}
