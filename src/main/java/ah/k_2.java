package ah;

import kotlin.collections.CollectionsKt;

class k_2 {
    public static <T> int j(Iterable<? extends T> iterable, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }
}
