/*
 * Builds a medium-rectangle Google Mobile Ads view inside a caller-supplied container for
 * non-premium users, or hides the container for premium users. It works like the banner: the view
 * is created on the application context, given a RectAdListener that empties the container on load
 * failure, swapped in as the container's only child and loaded; destroy frees it.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class RectAd {
  static {
    new RectAdMarker();
  }

  private AdView adView;

  public RectAd(Activity activity, ViewGroup adContainer, boolean isLandscape) {
    // If either argument is null, the constructor only logs and creates no view.
    if (activity != null && adContainer != null) {

      boolean isUserPremium = AppHelper.instance.isPremiumUser(activity);
      if (!isUserPremium) {

        adView = new AdView(activity.getApplicationContext());

        AdListener adListener = new RectAdListener(adContainer);
        adView.setAdUnitId(activity.getString(AdUnitIds.rectAdUnitId));
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdListener(adListener);

        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

      } else {
        adContainer.setVisibility(View.GONE);
      }

    } else {
      AppHelper.log("MyRectAd", "MyBannerAd adv container is NULL");
    }
  }

  /**
   * Safe to call repeatedly: after the first call adView is null and nothing is destroyed again.
   */
  public final void destroy() {
    AppHelper.log("MyRectAd", "destroy()");
    if (this.adView != null) {
      this.adView.destroy();
      this.adView = null;
    }
  }

  public static final class RectAdMarker {
    private RectAdMarker() {
    }
  }
}
