package s8;

/**
 * Stand-in for the Google Mobile Ads load error (LoadAdError), under the name the app's callers use.
 */
public class k_2 extends a_2 {
    /** The code of a request that was answered with no ad. */
    public static final int NO_FILL = 3;

    public k_2(int code, String message) {
        super(code, message);
    }
}
