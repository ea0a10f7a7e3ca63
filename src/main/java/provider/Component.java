/*
 * Describes one entry for Container: its Class is matched by identity in get and all, its
 * dependencies are checked when the Container is built, and its factory is called by instanceOf on
 * first use, with the result cached per component.
 */
package provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A part of a Container: the type it provides, the dependencies it needs and the factory that
 * makes its one instance.
 */
public final class Component<T> {

    public interface Factory<T> {
        T create(Container container);
    }

    final Class<T> type;
    final List<Dependency> dependencies;
    final Factory<T> factory;

    private Component(Class<T> type, List<Dependency> dependencies, Factory<T> factory) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    /** A component that provides the given instance. */
    public static <T> Component<T> of(T instance, Class<T> type) {
        // The factory ignores the container and returns the same given instance each time, and the
        // empty dependency list leaves the Container constructor nothing to check.
        return new Component<>(type, Collections.emptyList(), container -> instance);
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private final List<Dependency> dependencies = new ArrayList<>();
        private Factory<T> factory;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> dependsOn(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        /**
         * Set this before build: Container calls the factory without a null check.
         */
        public Builder<T> factory(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            return new Component<>(type, dependencies, factory);
        }
    }
}
