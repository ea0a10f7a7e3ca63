package app.registry;

/**
 * Describes the registered features in one line.
 */
public interface InfoProvider {
    String getInfo();
}
