package provider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds components and makes each one's instance on first use, once. A component whose required
 * dependency no component provides is refused when the container is made.
 */
public final class Container {
    private final List<Component<?>> components;
    private final Map<Component<?>, Object> instances = new HashMap<>();

    public Container(Component<?>... components) {
        this.components = Arrays.asList(components);
        for (Component<?> component : components) {
            for (Dependency dependency : component.dependencies) {
                if (dependency.required && !provides(dependency.type)) {
                    throw new IllegalArgumentException(component.type.getName()
                            + " needs a missing " + dependency.type.getName());
                }
            }
        }
    }

    private boolean provides(Class<?> type) {
        for (Component<?> component : components) {
            if (component.type == type) {
                return true;
            }
        }
        return false;
    }

    /** The instance of the first component of the type. */
    public <T> T get(Class<T> type) {
        for (Component<?> component : components) {
            if (component.type == type) {
                return type.cast(instanceOf(component));
            }
        }
        throw new IllegalArgumentException("No component for " + type.getName());
    }

    /** The instances of all components of the type, in the order they were given. */
    public <T> Set<T> all(Class<T> type) {
        Set<T> found = new LinkedHashSet<>();
        for (Component<?> component : components) {
            if (component.type == type) {
                found.add(type.cast(instanceOf(component)));
            }
        }
        return found;
    }

    private synchronized Object instanceOf(Component<?> component) {
        Object instance = instances.get(component);
        if (instance == null) {
            instance = component.factory.create(this);
            instances.put(component, instance);
        }
        return instance;
    }
}
