/*
 * Builds container components that supply Feature entries: one with a fixed name and version, and
 * one whose version is read from the Context the container provides when the component is built.
 */
package app.registry;

import android.content.Context;

import provider.Component;
import provider.Container;
import provider.Dependency;

public class ComponentFactory {

    public interface Extractor<T> {
        String extract(T t);
    }

    public static Component<?> staticComponent(String name, String version) {
        return Component.of(Feature.of(name, version), Feature.class);
    }

    /**
     * The Context dependency is declared as required; ext turns that Context into the version
     * string.
     */
    public static Component<?> contextComponent(String name, Extractor<Context> ext) {
        return Component.builder(Feature.class)
            .dependsOn(Dependency.required(Context.class))
            .factory(c -> resolveComponent(name, ext, c))
            .build();
    }

    private static Feature resolveComponent(String name, Extractor ext, Container c) {
        return Feature.of(name, ext.extract(c.get(Context.class)));
    }
}
