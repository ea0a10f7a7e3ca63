package selection;

import java.util.List;

import filter.FilterLayer;

/**
 * The state of a list of selectable items: the items and the index of the selected one.
 */
public abstract class BaseSelection {
    protected List<FilterLayer> items;
    protected int selectedIndex;

    protected abstract void setup();
}
