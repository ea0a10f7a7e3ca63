/*
 * Puts a Google Mobile Ads banner into a caller-supplied container for non-premium users, or hides
 * the container for premium users. The constructor builds the AdView on the application context,
 * attaches a BannerAdListener that empties the container if loading fails, replaces the
 * container's children with the view, then requests an ad. destroy frees the view.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class BannerAd {
  static {
    new BannerAdMarker();
  }

  private AdView adView;

  public BannerAd(Context context, ViewGroup adContainer) {
    // With a null context nothing happens, not even the log below.
    if (context != null) {
      final boolean isUserPremium = AppHelper.instance.isPremiumUser(context);
      if (adContainer != null) {
        if (!isUserPremium) {
          adView = new AdView(context.getApplicationContext());
          BannerAdListener bannerAdListener = new BannerAdListener(adContainer);
          adView.setAdUnitId(context.getString(AdUnitIds.bannerAdUnitId));
          adView.setAdSize(AdSize.BANNER);
          adView.setAdListener(bannerAdListener);
          // Old children are cleared first so the container ends up holding only this ad view.
          adContainer.removeAllViews();
          adContainer.addView(adView);
          final AdRequest adRequest = new AdRequest.Builder().build();
          adView.loadAd(adRequest);
        } else {
          adContainer.setVisibility(View.GONE);
        }
      } else {
        AppHelper.log("MyBannerAd", "MyBannerAd adv container is NULL");
      }
    }
  }

  /**
   * A second call finds adView null and does nothing.
   */
  public final void destroy() {
    if (this.adView != null) {
      this.adView.destroy();
      this.adView = null;
    }
  }

  public static final class BannerAdMarker {
    private BannerAdMarker() {
    }
  }
}
