package app.registry;

/**
 * A named library version, as ComponentFactory registers it and ComponentInfo describes it.
 */
public final class Feature {
    private final String name;
    private final String version;

    private Feature(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Feature of(String name, String version) {
        return new Feature(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
