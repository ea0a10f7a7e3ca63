package b9;

import android.app.Activity;
import android.content.Context;

import s8.e_2;
import s8.j_2;
import s8.k_2;

/**
 * Stand-in for the Google Mobile Ads interstitial (InterstitialAd), under the name the app's
 * callers use. No ad is ever loaded: a(...) answers every load with "no fill", so no instance of
 * it exists and nothing is shown.
 */
public abstract class a_2 {
    /** Loads an interstitial for the unit id: there is none, so the callback is told "no fill". */
    public static void a(Context context, String adUnitId, e_2 adRequest, b_2 loadCallback) {
        loadCallback.a(new k_2(k_2.NO_FILL, "No fill for " + adUnitId));
    }

    /** Sets the callback told when the ad shows, fails to show or is dismissed. */
    public abstract void b(j_2 callback);

    /** Shows the ad over the activity. */
    public abstract void d(Activity activity);
}
