package dk.strings;

import android.app.Activity;

/**
 * Stand-in for dk.strings.banner, an outside class that no registry serves and whose purpose the
 * code does not tell: its one call, made on every resume of the home screen, does nothing here.
 */
public final class banner {
    private banner() {
    }

    public static void ku(Activity activity) {
    }
}
