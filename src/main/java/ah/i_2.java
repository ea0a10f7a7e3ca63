package ah;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class i_2 {
    /**
     * Returns the same array only for varargs whose runtime type is exactly Object[]. Anything
     * else gets a new Object[] copy of equal length.
     */
    public static final <T> Object[] a(T[] $this$copyToArrayOfAny, boolean isVarargs) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$copyToArrayOfAny, "$this$copyToArrayOfAny");
        if (isVarargs && kotlin.jvm.internal.Intrinsics.areEqual($this$copyToArrayOfAny.getClass(), Object[].class)) {
            return (Object[]) $this$copyToArrayOfAny;
        } else {
            Object[] copy = Arrays.copyOf(($this$copyToArrayOfAny), $this$copyToArrayOfAny.length, Object[].class);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(copy, "java.util.Arrays.copyOf(\u2026 Array<Any?>::class.java)");
            return copy;
        }
    }

    public static <T> List<T> b(T element) {
        // Immutable single-element list, so set, add and remove throw.
        List list = Collections.singletonList(element);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(list, "java.util.Collections.singletonList(element)");
        return list;
    }

}
