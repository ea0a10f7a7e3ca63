package app.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppHelper;

import s8.b_2;
import s8.e_2;
import s8.f_2;
import s8.h_2;

/**
 * Same flow as BannerAd, but with the rectangle unit id and size. For premium users the container
 * is hidden.
 */
public final class RectAd {
  static {
    new RectAdMarker();
  }

  private h_2 adView;

  public RectAd(Activity activity, ViewGroup adContainer, boolean isLandscape) {
    if (activity != null && adContainer != null) {

      boolean isUserPremium = AppHelper.instance.isPremiumUser(activity);
      if (!isUserPremium) {

        adView = new h_2(activity.getApplicationContext());

        b_2 adListener = new RectAdListener(adContainer);
        adView.setAdUnitId(activity.getString(AdUnitIds.rectAdUnitId));
        adView.setAdSize(f_2.m);
        adView.setAdListener(adListener);

        adContainer.removeAllViews();
        adContainer.addView(adView);
        e_2 adRequest = new e_2.a_2().c();
        adView.b(adRequest);

      } else {
        adContainer.setVisibility(View.GONE);
      }

    } else {
      // Logged when either the activity or the container is null.
      AppHelper.log("MyRectAd", "MyBannerAd adv container is NULL");
    }
  }

  /**
   * Releases the view and nulls the field, so later calls do nothing.
   */
  public final void destroy3() {
    AppHelper.log("MyRectAd", "destroy()");
    if (this.adView != null) {
      this.adView.a();
      this.adView = null;
    }
  }

  public static final class RectAdMarker {
    private RectAdMarker() {
    }
  }
}
