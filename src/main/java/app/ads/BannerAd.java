package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppHelper;

import s8.e_2;
import s8.f_2;
import s8.h_2;

/**
 * Adds a banner to the container for non-premium users. For premium users it hides the container
 * instead.
 */
public final class BannerAd {
  static {
    new BannerAdMarker();
  }

  private h_2 adView;

  /**
   * A null context does nothing. A null container is only logged.
   */
  public BannerAd(Context context, ViewGroup adContainer) {
    if (context != null) {
      final boolean isUserPremium = AppHelper.instance.isPremiumUser(context);
      if (adContainer != null) {
        if (!isUserPremium) {
          final BannerAd adView = this;
          // Built from the application context, so the view is not given the caller's context.
          adView.adView = new h_2(context.getApplicationContext());
          BannerAdListener bannerAdListener = new BannerAdListener(adContainer);
          adView.adView.setAdUnitId(context.getString(AdUnitIds.bannerAdUnitId));
          adView.adView.setAdSize(f_2.i);
          adView.adView.setAdListener(bannerAdListener);
          // Cleared first so the container holds only this banner.
          adContainer.removeAllViews();
          adContainer.addView(adView.adView);
          final e_2 adRequest = new e_2.a_2().c();
          adView.adView.b(adRequest);
        } else {
          adContainer.setVisibility(View.GONE);
        }
      } else {
        AppHelper.log("MyBannerAd", "MyBannerAd adv container is NULL");
      }
    }
  }

  /**
   * After the first call the field is null, so repeated calls do nothing.
   */
  public final void destroy() {
    if (this.adView != null) {
      this.adView.a();
      this.adView = null;
    }
  }

  public static final class BannerAdMarker {
    private BannerAdMarker() {
    }
  }
}
