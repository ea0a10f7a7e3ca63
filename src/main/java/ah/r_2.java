package ah;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

class r_2 {
    public static <T> List<T> C(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }

    public static <T> List<T> E(Collection<? extends T> collection) {
        return CollectionsKt.toMutableList(collection);
    }

    public static <T> Set<T> F(Iterable<? extends T> iterable) {
        return CollectionsKt.toSet(iterable);
    }

    public static <T> T q(List<? extends T> list) {
        return CollectionsKt.first(list);
    }

    public static <T> T r(List<? extends T> list) {
        return CollectionsKt.firstOrNull(list);
    }

    public static <T> int s(List<? extends T> list, T element) {
        return CollectionsKt.indexOf(list, element);
    }

    /**
     * Bits 2, 4, 8, 16, 32 and 64 of mask give separator ", ", prefix "", postfix "", limit -1,
     * truncated "..." and no transform.
     */
    public static Appendable u(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        if ((mask & 2) != 0) separator = ", ";
        if ((mask & 4) != 0) prefix = "";
        if ((mask & 8) != 0) postfix = "";
        if ((mask & 16) != 0) limit = -1;
        if ((mask & 32) != 0) truncated = "...";
        if ((mask & 64) != 0) transform = null;
        return CollectionsKt.joinTo(iterable, buffer, separator, prefix, postfix, limit, truncated, transform);
    }

    /**
     * The same defaults as u, one bit lower: 1 separator, 2 prefix, 4 postfix, 8 limit, 16
     * truncated, 32 transform.
     */
    public static String w(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        if ((mask & 1) != 0) separator = ", ";
        if ((mask & 2) != 0) prefix = "";
        if ((mask & 4) != 0) postfix = "";
        if ((mask & 8) != 0) limit = -1;
        if ((mask & 16) != 0) truncated = "...";
        if ((mask & 32) != 0) transform = null;
        return CollectionsKt.joinToString(iterable, separator, prefix, postfix, limit, truncated, transform);
    }

    public static <T> T x(List<? extends T> list) {
        return CollectionsKt.last(list);
    }

    public static <T extends Comparable<? super T>> T y(Iterable<? extends T> iterable) {
        return CollectionsKt.maxOrNull(iterable);
    }

    public static <T> T z(Iterable<? extends T> iterable) {
        return CollectionsKt.single(iterable);
    }
}
