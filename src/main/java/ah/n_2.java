package ah;

import java.util.Comparator;
import java.util.List;
import kotlin.collections.CollectionsKt;

class n_2 {
    public static <T extends Comparable<? super T>> void k(List<T> list) {
        CollectionsKt.sort(list);
    }

    public static <T> void l(List<T> list, Comparator<? super T> comparator) {
        CollectionsKt.sortWith(list, comparator);
    }
}
