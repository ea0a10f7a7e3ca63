package app.registry;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The features known process-wide, outside any container: one set for the whole process.
 */
public final class FeatureConfig {
    private static final FeatureConfig INSTANCE = new FeatureConfig();

    private final Set<Feature> features = new LinkedHashSet<>();

    private FeatureConfig() {
    }

    public static FeatureConfig load() {
        return INSTANCE;
    }

    public Set<Feature> getFeatures() {
        return features;
    }
}
