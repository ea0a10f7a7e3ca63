package ah;

import java.util.Comparator;
import java.util.List;

/**
 * Static forwarders. Each method passes its arguments unchanged to e_2 or f_2 and returns that
 * result as is.
 */
public final class b_2 extends f_2 {
    public static <T> List<T> a(T[] array) {
        return e_2.a(array);
    }


    /**
     * mask and marker pass straight through. How they are read is decided by e_2.c.
     */
    public static Object[] c(Object[] destination, Object[] source, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return e_2.c(destination, source, destinationOffset, startIndex, endIndex, mask, marker);
    }

    public static void d(float[] array, float value, int fromIndex, int toIndex) {
        e_2.d(array, value, fromIndex, toIndex);
    }


    public static <T> boolean f(T[] array, T element) {
        return f_2.f(array, element);
    }

    public static <T> T g(T[] array) {
        return f_2.g(array);
    }

    public static char i(char[] array) {
        return f_2.i(array);
    }

    public static <T> T j(T[] array) {
        return f_2.j(array);
    }

    public static <T> List<T> l(T[] array, Comparator<? super T> comparator) {
        return f_2.l(array, comparator);
    }

    public static int[] n(Integer[] array) {
        return f_2.n(array);
    }
}
