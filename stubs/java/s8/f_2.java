package s8;

/**
 * Stand-in for the Google Mobile Ads size (AdSize), under the name the app's callers use: the two
 * sizes they ask for, in dp.
 */
public final class f_2 {
    /** The standard banner. */
    public static final f_2 i = new f_2(320, 50);
    /** The medium rectangle. */
    public static final f_2 m = new f_2(300, 250);

    final int width;
    final int height;

    private f_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
