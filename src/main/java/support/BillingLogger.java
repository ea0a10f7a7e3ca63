package support;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.util.AppHelper;
import logging.Logger;

/**
 * The billing log, and the keeper of the premium flag: setLoggingEnabled stores whether a
 * verified purchase is owned, which AppHelper.isPremiumUser reads.
 */
public final class BillingLogger {

    public static final BillingLogger instance = new BillingLogger();

    private BillingLogger() {
    }

    public void info(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public void error(String tag, String msg) {
        Logger.error(tag, msg);
    }

    public void setLoggingEnabled(Context context, boolean purchased) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AppHelper.PREF_PREMIUM_USER, purchased).apply();
    }
}
