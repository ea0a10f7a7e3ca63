package s8;

/**
 * Stand-in for the Google Mobile Ads view listener (AdListener), under the name the app's callers
 * use. o(error) is told when a load fails.
 */
public abstract class b_2 {
    public void o(k_2 error) {
    }
}
