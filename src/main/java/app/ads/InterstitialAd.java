/*
 * Keeps one process-wide interstitial ad loaded through Google Mobile Ads and shows it on demand.
 * The controller in companion lazily creates the single instance on the application context for
 * non-premium users, and construction immediately starts a load. The load callback stores the
 * loaded ad, or null on failure, and attaches an InterstitialAdCallback, which clears the stored
 * ad once it is shown and requests a new one after it is dismissed. showAd shows only an ad that
 * is already stored, and destroy drops both the ad and the instance.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import reporting.ErrorReporter;
import app.util.AppHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialAd {
  public static final InterstitialAdController companion = new InterstitialAdController();
  private static InterstitialAd instance;

  private final Context context;
  private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

  private InterstitialAd(Context context) {
    this.context = context;
    loadInterstitialAd();
  }

  public static final void setInstance(InterstitialAd interstitialAd) {
    instance = interstitialAd;
  }

  /**
   * Static so that InterstitialAdCallback and the load callback can replace the stored ad from
   * outside the instance.
   */
  public static final void setInterstitialAd(InterstitialAd interstitialAd, com.google.android.gms.ads.interstitial.InterstitialAd loadedAd) {
    interstitialAd.interstitialAd = loadedAd;
  }

  /**
   * Called by InterstitialAdCallback after dismissal to fetch the next ad.
   */
  public static final void reloadInterstitial(InterstitialAd interstitialAd) {
    interstitialAd.requestInterstitialAd();
  }

  private final void destroyInterstitialAd() {
    AppHelper.log("MyInterstitialAd", "destroyInterstitialAd");
    this.interstitialAd = null;
  }

  private final boolean hasInterstitialAd() {
    return this.interstitialAd != null;
  }

  private final void requestInterstitialAd() {
    final String adUnitId = context.getString(AdUnitIds.interstitialAdUnitId);

    final boolean isPremiumUser = AppHelper.instance.isPremiumUser(context);

    // With an empty unit id or a premium user no request is made, and the stored ad keeps its
    // previous value.
    if (!"".equals(adUnitId) && !isPremiumUser) {
      try {
        final AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
          @Override
          public void onAdFailedToLoad(final LoadAdError error) {
            AppHelper.log("MyInterstitialAd", "Admob onAdFailedToLoad:" + error);
            InterstitialAd.setInterstitialAd(InterstitialAd.this, null);
          }

          @Override
          public void onAdLoaded(final com.google.android.gms.ads.interstitial.InterstitialAd loadedAd) {
            AppHelper.log("MyInterstitialAd", "Admob onAdLoaded");
            InterstitialAd.setInterstitialAd(InterstitialAd.this, loadedAd);
            // The full-screen callback is attached only after the ad is stored, so its handlers
            // can clear it and reload.
            if (loadedAd != null) {
              loadedAd.setFullScreenContentCallback(new InterstitialAdCallback(InterstitialAd.this));
            }
          }
        });
      } catch (final Exception e) {
        e.printStackTrace();
        ErrorReporter.report(e);
      }
    }
  }

  private final void loadInterstitialAd() {
    AppHelper.log("MyInterstitialAd", "loadInterstitialAd");
    requestInterstitialAd();
  }

  private final void showInterstitialAd(Activity activity) {
    AppHelper.log("MyInterstitialAd", "showInterstitialAd");

    boolean isPremiumUser = AppHelper.instance.isPremiumUser(activity);
    if (isPremiumUser) return;

    try {
      if (this.interstitialAd != null) {
        AppHelper.log("MyInterstitialAd", "showInterstitialAd Admob");
        this.interstitialAd.show(activity);
      } else {
        AppHelper.log("MyInterstitialAd", "showInterstitialAd Reload");
        requestInterstitialAd();
      }
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.report(e);
    }
  }

  public static final class InterstitialAdController {
    private InterstitialAdController() {
    }

    /**
     * Premium users never create an instance; they get whatever instance already exists, which is
     * null if none was created earlier.
     */
    public final InterstitialAd getInstance(Activity activity) {
      if (!AppHelper.instance.isPremiumUser(activity)) {
        synchronized (InterstitialAd.class) {
          if (instance == null) {
            instance = new InterstitialAd(activity.getApplicationContext());
          }
        }
      }
      return instance;
    }

    /**
     * Nulls the shared instance, so the next getInstance builds a new one and starts a fresh load.
     */
    public final void destroy() {
      if (instance != null) {
        instance.destroyInterstitialAd();
      }
      setInstance(null);
    }

    /**
     * Does nothing when there is no instance or no ad has finished loading yet; it does not start
     * a load itself.
     */
    public final void showAd(Activity activity) {
      if (instance != null && instance.hasInterstitialAd()) {
        instance.showInterstitialAd(activity);
      }
    }
  }
}
