/*
 * Builds a new list of four resource-backed filter items in fixed order, pairing each resource id
 * with 0, 3, 6 or 10.
 */
package app.resources;

import android.content.res.Resources;

import filter.FilterLayer;
import app.items.ResourceItem;
import app.res.ResIds;

import java.util.ArrayList;
import java.util.List;

public class ItemListFactory {
    /**
     * Each call returns a fresh mutable list, so a caller may change it without affecting other
     * callers.
     */
    public static List<FilterLayer> buildItems(Resources resources) {
        List<FilterLayer> items = new ArrayList<>();
        items.add(new ResourceItem(ResIds.off, 0, resources));
        items.add(new ResourceItem(ResIds.low, 3, resources));
        items.add(new ResourceItem(ResIds.medium, 6, resources));
        items.add(new ResourceItem(ResIds.high, 10, resources));
        return items;
    }
}
