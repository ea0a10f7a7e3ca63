package app.util;

import android.content.Context;

import androidx.preference.PreferenceManager;

import logging.Logger;

/**
 * The premium state that the ads ask for, and their log.
 */
public final class AppHelper {

    /** The stored flag of a purchased premium subscription; support.BillingLogger writes it. */
    public static final String PREF_PREMIUM_USER = "PREF_PREMIUM_USER";

    public static final AppHelper instance = new AppHelper();

    private AppHelper() {
    }

    public boolean isPremiumUser(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_PREMIUM_USER, false);
    }

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
