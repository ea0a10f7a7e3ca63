package s8;

/**
 * Stand-in for the Google Mobile Ads request (AdRequest) and its builder, under the names the
 * app's callers use. A request carries nothing: no ad server is reached.
 */
public final class e_2 {
    private e_2() {
    }

    public static final class a_2 {
        public e_2 c() {
            return new e_2();
        }
    }
}
