package app.collection;

import java.util.LinkedHashMap;

/**
 * The views shown for items, in the order they were put.
 */
public class ViewMap<K, V> extends LinkedHashMap<K, V> {
}
