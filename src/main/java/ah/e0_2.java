package ah;

import java.util.HashSet;
import java.util.Set;

class e0_2 extends d0_2 {


    /**
     * Returns the shared v_2.o instance rather than a new set.
     */
    public static final <T> Set<T> b() {
        return v_2.o;
    }


    public static <T> HashSet<T> c(T... elements) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(elements, "elements");
        return f_2.m(elements, new HashSet<>(x_2.a(elements.length)));
    }


    /**
     * Size 0 gives the shared set from b(), and size 1 gives an immutable singleton. Larger sets
     * come back as the same instance.
     */
    public static final <T> Set<T> d(Set<? extends T> $this$optimizeReadOnlySet) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this$optimizeReadOnlySet, "$this$optimizeReadOnlySet");
        Set set;
        switch ($this$optimizeReadOnlySet.size()) {
            case 0:
                set = b();
                break;
            case 1:
                set = d0_2.a($this$optimizeReadOnlySet.iterator().next());
                break;
            default:
                set = (Set) $this$optimizeReadOnlySet;
        }

        return (Set) set;
    }


}
