package s8;

/**
 * Stand-in for the Google Mobile Ads full-screen callback (FullScreenContentCallback), under the
 * name the app's callers use: b() dismissed, c(error) failed to show, e() shown.
 */
public abstract class j_2 {
    public void b() {
    }

    public void c(a_2 error) {
    }

    public void e() {
    }
}
