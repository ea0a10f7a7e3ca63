package ah;

import java.util.List;
import kotlin.collections.ArraysKt;

class e_2 {
    public static <T> List<T> a(T[] array) {
        return ArraysKt.asList(array);
    }

    /**
     * Copies source into destination. Bits 2, 4 and 8 of mask set destinationOffset, startIndex
     * and endIndex to 0, 0 and source's length.
     */
    public static Object[] c(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        if ((mask & 2) != 0) destinationOffset = 0;
        if ((mask & 4) != 0) startIndex = 0;
        if ((mask & 8) != 0) endIndex = source.length;
        return ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }

    public static void d(float[] array, float value, int fromIndex, int toIndex) {
        ArraysKt.fill(array, value, fromIndex, toIndex);
    }
}
