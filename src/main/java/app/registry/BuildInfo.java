package app.registry;

public final class BuildInfo {
    // Returns null when the runtime version class is not available.
    public static String readVersion() {
        // Only NoClassDefFoundError is caught; any other error still propagates.
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
