package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.util.AppContextHolder;

/**
 * The app's settings, kept in the default SharedPreferences (the file the settings screen
 * writes too).
 */
public final class Preferences {

    private static final String PREF_CAMERA_ID = "PREF_CAMERA_ID";
    private static final String PREF_SAMPLING_MODE = "PREF_SAMPLING_MODE";

    private static Preferences instance;

    private final Context context;
    private final SharedPreferences prefs;

    private Preferences(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * One instance per application Context; a new Application (a restarted process) gets a new
     * one.
     */
    public static synchronized Preferences getInstance() {
        Context context = AppContextHolder.getContext();
        if (instance == null || instance.context != context) {
            instance = new Preferences(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * How filters sample the camera picture: 0 nearest, 1 linear (the default).
     */
    public int getSamplingMode() {
        return prefs.getInt(PREF_SAMPLING_MODE, 1);
    }

    public int getCameraId() {
        return prefs.getInt(PREF_CAMERA_ID, 0);
    }

    public void setCameraId(int cameraId) {
        putInt(PREF_CAMERA_ID, cameraId);
    }
}
