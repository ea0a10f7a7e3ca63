/*
 * Keeps the application Context in a static field set in onCreate, loads a native library there,
 * and reads screen size in pixels from an Activity's display metrics.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The Application: keeps the process-wide Context for code that has no Activity at hand.
 */
public class AppContextHolder extends Application {

    /**
     * Null until onCreate runs, which happens once per process before any Activity starts.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        System.loadLibrary("media_jni");
    }

    public static Context getContext() {
        return context;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
