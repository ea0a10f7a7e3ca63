package s8;

/**
 * Stand-in for the Google Mobile Ads error type (AdError), under the name the app's callers use.
 * It carries a code and a message; the callers only print it.
 */
public class a_2 {
    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Code: " + code + ", Message: " + message;
    }
}
