package app.ads;

import android.app.Activity;
import android.content.Context;

import reporting.ErrorReporter;
import app.util.AppHelper;

import s8.e_2;
import s8.k_2;

/**
 * Process-wide singleton. The loaded ad is null until a load succeeds and becomes null again once
 * the ad is shown.
 */
public final class InterstitialAd {
  public static final InterstitialAdController companion = new InterstitialAdController();
  private static InterstitialAd instance;

  private final Context context;
  private b9.a_2 interstitialAd;

  private InterstitialAd(Context context) {
    this.context = context;
    loadInterstitialAd();
  }

  public static final void setInstance(InterstitialAd interstitialAd) {
    instance = interstitialAd;
  }

  /**
   * Static setter so the load and show callbacks can replace or clear the loaded ad.
   */
  public static final void setInterstitialAd(InterstitialAd interstitialAd, b9.a_2 loadedAd) {
    interstitialAd.interstitialAd = loadedAd;
  }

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
    // The unit id is read on every request. An empty id or a premium user skips the request.
    final String adUnitId = context.getString(AdUnitIds.interstitialAdUnitId);

    final boolean isPremiumUser = AppHelper.instance.isPremiumUser(context);

    if (!"".equals(adUnitId) && !isPremiumUser) {
      try {
        final e_2 adRequest = new e_2.a_2().c();
        // Callbacks arrive later. A failure clears the ad, so no earlier ad is kept after a failed
        // reload.
        b9.a_2.a(context, adUnitId, adRequest, new b9.b_2() {
          @Override
          public void a(final k_2 error) {
            AppHelper.log("MyInterstitialAd", "Admob onAdFailedToLoad:" + error);
            InterstitialAd.setInterstitialAd(InterstitialAd.this, null);
          }

          @Override
          public void b(final b9.a_2 interstitialAd) {
            AppHelper.log("MyInterstitialAd", "Admob onAdLoaded");
            InterstitialAd.setInterstitialAd(InterstitialAd.this, interstitialAd);
            b9.a_2 interstitialAdAdmob = InterstitialAd.this.interstitialAd;
            if (interstitialAdAdmob != null) {
              // The callback clears the ad when it shows and starts a new load when it is
              // dismissed.
              interstitialAdAdmob.b(new InterstitialAdCallback(InterstitialAd.this));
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
        b9.a_2 interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
          interstitialAd.d(activity);
        }
      } else {
        // With no ad loaded, showing starts a new load instead.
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
     * Creates the instance only for non-premium users, using the application context. For a
     * premium user with no existing instance it returns null.
     */
    public final InterstitialAd getInstance(Activity activity) {
      if (!AppHelper.instance.isPremiumUser(activity)) {
        // Locked so concurrent callers create only one instance.
        synchronized (InterstitialAd.class) {
          if (instance == null) {
            instance = new InterstitialAd(activity.getApplicationContext());
          }
        }
      }
      return instance;
    }

    /**
     * Clears the loaded ad and drops the singleton. The next getInstance builds a new one and
     * starts a new load.
     */
    public final void destroy() {
      if (instance != null) {
        instance.destroyInterstitialAd();
      }
      setInstance(null);
    }

    /**
     * Does nothing unless an ad is already loaded, so calling it never starts a load.
     */
    public final void showAd(Activity activity) {
      if ((instance != null && instance.hasInterstitialAd())) {
        if (instance != null) {
          instance.showInterstitialAd(activity);
        }
      }
    }
  }
}
