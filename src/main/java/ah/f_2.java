package ah;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import kotlin.collections.ArraysKt;

class f_2 {
    public static <T> boolean f(T[] array, T element) {
        return ArraysKt.contains(array, element);
    }

    public static <T> T g(T[] array) {
        return ArraysKt.first(array);
    }

    public static char i(char[] array) {
        return ArraysKt.single(array);
    }

    public static <T> T j(T[] array) {
        return ArraysKt.singleOrNull(array);
    }

    public static <T> List<T> l(T[] array, Comparator<? super T> comparator) {
        return ArraysKt.sortedWith(array, comparator);
    }

    public static <T, C extends Collection<? super T>> C m(T[] array, C destination) {
        return ArraysKt.toCollection(array, destination);
    }

    public static int[] n(Integer[] array) {
        return ArraysKt.toIntArray(array);
    }
}
