package reporting;

import android.util.Log;

/**
 * Reports failures that the app catches and goes on from: the throwable and the context
 * messages are written to the error log.
 */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void recordException(Throwable throwable) {
        report(throwable);
    }

    public static void log(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void logMessage(String message) {
        log(message);
    }
}
