package provider;

/**
 * What a Component needs from its Container: one required instance of a type, or the set of all
 * its instances (possibly none).
 */
public final class Dependency {
    final Class<?> type;
    final boolean required;

    private Dependency(Class<?> type, boolean required) {
        this.type = type;
        this.required = required;
    }

    public static Dependency required(Class<?> type) {
        return new Dependency(type, true);
    }

    public static Dependency setOf(Class<?> type) {
        return new Dependency(type, false);
    }
}
