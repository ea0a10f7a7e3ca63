package ah;

import java.util.HashSet;

public final class c0_2 extends f0_2 {
    public c0_2() {
    }


    /**
     * Passes the varargs unchanged to e0_2.c and returns its HashSet.
     */
    public static <T> HashSet<T> c(T... elements) {
        return e0_2.c(elements);
    }


}
