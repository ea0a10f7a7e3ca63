package app.items;

import android.content.res.Resources;

import filter.FilterLayer;

/**
 * A list option labelled by a string resource, carrying the value it stands for.
 */
public class ResourceItem implements FilterLayer {
    private final String label;
    private final int value;

    public ResourceItem(int labelId, int value, Resources resources) {
        this.label = resources.getString(labelId);
        this.value = value;
    }

    @Override
    public CharSequence getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }
}
