/*
 * Static wrappers over android.util.Log at debug, info and error level; each passes the message
 * through String.valueOf, so a null message is logged as the text "null".
 */
package logging;

import android.util.Log;

/**
 * The app's log: every message goes to android.util.Log under the caller's tag.
 */
public final class Logger {

    private static final String TAG = "AcapellaEditor";

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * The one-argument forms, and logMessage, which forwards to them, log under the fixed TAG
     * rather than a caller's tag.
     */
    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logMessage(String msg) {
        log(msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
