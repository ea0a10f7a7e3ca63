/*
 * Acquires and releases a partial wake lock, which keeps the CPU running while the screen may turn
 * off. The lock is taken with a 30-minute timeout, so it lapses on its own if releaseWakeLock is
 * never called. acquireWakeLock returns null when no PowerManager is available.
 */
package app.draft;

import android.content.Context;
import android.os.PowerManager;

import logging.Logger;

public class WakeLockUtils {
    public static PowerManager.WakeLock acquireWakeLock(Context context) {
        PowerManager.WakeLock wakeLock = null;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "MyApp::MyWakelockTag");
            if(!wakeLock.isHeld()) {
                wakeLock.acquire(30*60*1000L);
            }
        }

        return wakeLock;
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        // Only logs when the lock is null or no longer held, for example after the timeout has
        // passed.
        if (wakeLock != null && wakeLock.isHeld()) {
            Logger.log("WakeLockUtils", "lock's release()");
            wakeLock.release();
        } else {
            Logger.log("WakeLockUtils", "wakeLock not held" );
        }
    }
}
