/*
 * Registers an InfoProvider that joins the Feature entries the container returns into a
 * name/version string, computed once at construction. The features of FeatureConfig are appended
 * each time getInfo is called.
 */
package app.registry;

import provider.Component;
import provider.Container;
import provider.Dependency;

import java.util.Iterator;
import java.util.Set;

public class ComponentInfo implements InfoProvider {

    private final String info;
    private final FeatureConfig config;

    ComponentInfo(Set<Feature> features, FeatureConfig config) {
        this.info = describeFeatures(features);
        this.config = config;
    }

    public static Component<InfoProvider> component() {
        return Component.builder(InfoProvider.class)
            .dependsOn(Dependency.setOf(Feature.class))
            .factory(ComponentInfo::create)
            .build();
    }

    private static InfoProvider create(Container c) {
        return new ComponentInfo(
            c.all(Feature.class),
            FeatureConfig.load()
        );
    }

    /**
     * Entries are separated by single spaces with none trailing, in the set's iteration order;
     * features a/1 and b/2 give a/1 b/2, and an empty set gives an empty string.
     */
    private static String describeFeatures(Set<Feature> features) {
        StringBuilder sb = new StringBuilder();
        Iterator<Feature> iterator = features.iterator();
        while (iterator.hasNext()) {
            Feature f = iterator.next();
            sb.append(f.getName())
                    .append('/')
                    .append(f.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getInfo() {
        // With no configured features the stored string is returned unchanged; otherwise they
        // follow after one space, so a/1 b/2 plus a configured c/3 gives a/1 b/2 c/3.
        if (config.getFeatures().isEmpty()) {
            return info;
        }
        return info + " " + describeFeatures(config.getFeatures());
    }
}
