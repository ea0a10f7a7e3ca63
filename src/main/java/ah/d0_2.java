package ah;

import java.util.Collections;
import java.util.Set;

class d0_2 {
    /**
     * Returns an immutable one-element set, so add and remove throw UnsupportedOperationException.
     */
    public static final <T> Set<T> a(T element) {
        Set set = Collections.singleton(element);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(set, "java.util.Collections.singleton(element)");
        return set;
    }

}
