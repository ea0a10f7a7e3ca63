package app.util;

import java.util.Locale;

/**
 * Time and size texts shown in the editor panels, the pickers and the dialogs.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Milliseconds as minutes, seconds and tenths: 125300 gives "02:05.3".
     */
    public static String format(int ms) {
        return formatTime(ms, true, false);
    }

    /**
     * Milliseconds as minutes and seconds; withFraction adds the fraction of a second, in tenths
     * or, with fullMillis, in milliseconds: 125300 gives "02:05", "02:05.3" or "02:05.300".
     */
    public static String formatTime(int ms, boolean withFraction, boolean fullMillis) {
        int totalSeconds = ms / 1000;
        String text = String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
        if (!withFraction) {
            return text;
        }
        return fullMillis ? text + String.format(Locale.US, ".%03d", ms % 1000) : text + "." + (ms % 1000) / 100;
    }

    /**
     * A clip length for a picker tile: "1:05", or "1:02:05" from an hour on; withMillis adds
     * the tenths.
     */
    public static CharSequence formatDuration(long durationMs, boolean withMillis) {
        long totalSeconds = durationMs / 1000;
        long hours = totalSeconds / 3600;
        String text = hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, totalSeconds / 60 % 60, totalSeconds % 60)
                : String.format(Locale.US, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
        return withMillis ? text + "." + (durationMs % 1000) / 100 : text;
    }

    /**
     * A byte count in the largest unit that keeps it at or above 1: 1536 gives "1.5 KB".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
