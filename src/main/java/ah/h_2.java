package ah;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Static forwarders. Every method passes its arguments unchanged to r_2, i_2, j_2, k_2, n_2 or o_2
 * and returns that result as is.
 */
public final class h_2 extends r_2 {

    public h_2() {
    }

    public static <T> List<T> C(Iterable<? extends T> iterable) {
        return r_2.C(iterable);
    }

    public static <T> List<T> E(Collection<? extends T> collection) {
        return r_2.E(collection);
    }

    public static <T> Set<T> F(Iterable<? extends T> iterable) {
        return r_2.F(iterable);
    }

    /**
     * Uses i_2.b, so the list is immutable and holds exactly one element.
     */
    public static <T> List<T> b(T element) {
        return i_2.b(element);
    }


    public static <T> ArrayList<T> c(T... elements) {
        return j_2.c(elements);
    }


    public static <T> List<T> d() {
        return j_2.d();
    }


    public static <T> int e(List<? extends T> list) {
        return j_2.e(list);
    }

    public static <T> List<T> f(T... elements) {
        return j_2.f(elements);
    }

    public static <T> List<T> g(T... elements) {
        return j_2.g(elements);
    }

    public static <T> List<T> h(List<? extends T> list) {
        return j_2.h(list);
    }

    public static void i() {
        j_2.i();
    }

    public static <T> int j(Iterable<? extends T> iterable, int defaultSize) {
        return k_2.j(iterable, defaultSize);
    }

    public static <T extends Comparable<? super T>> void k(List<T> list) {
        n_2.k(list);
    }

    public static <T> void l(List<T> list, Comparator<? super T> comparator) {
        n_2.l(list, comparator);
    }

    public static <T> boolean m(Collection<? super T> collection, Iterable<? extends T> elements) {
        return o_2.m(collection, elements);
    }

    public static <T> boolean p(List<T> list, kotlin.jvm.functions.Function1<? super T, Boolean> predicate) {
        return o_2.p(list, predicate);
    }

    public static <T> T q(List<? extends T> list) {
        return r_2.q(list);
    }

    public static <T> T r(List<? extends T> list) {
        return r_2.r(list);
    }

    public static <T> int s(List<? extends T> list, T element) {
        return r_2.s(list, element);
    }

    /**
     * mask, marker, limit and truncated are handed to r_2.u untouched. Their meaning is decided
     * there.
     */
    public static Appendable u(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask, Object marker) {
        return r_2.u(iterable, buffer, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    /**
     * Same pass-through as u, returning r_2.w's String.
     */
    public static String w(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask, Object marker) {
        return r_2.w(iterable, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static <T> T x(List<? extends T> list) {
        return r_2.x(list);
    }

    public static <T extends Comparable<? super T>> T y(Iterable<? extends T> iterable) {
        return r_2.y(iterable);
    }

    public static <T> T z(Iterable<? extends T> iterable) {
        return r_2.z(iterable);
    }
}
