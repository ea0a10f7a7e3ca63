package ah;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;

class j_2 {
    public static <T> ArrayList<T> c(T... elements) {
        return CollectionsKt.arrayListOf(elements);
    }

    public static <T> List<T> d() {
        return CollectionsKt.emptyList();
    }

    public static <T> int e(List<? extends T> list) {
        return CollectionsKt.getLastIndex(list);
    }

    public static <T> List<T> f(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> List<T> g(T... elements) {
        return CollectionsKt.listOfNotNull(elements);
    }

    public static <T> List<T> h(List<? extends T> list) {
        return CollectionsKt.optimizeReadOnlyList(list);
    }

    public static void i() {
        CollectionsKt.throwIndexOverflow();
    }
}
