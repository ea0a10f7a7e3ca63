package panels;

import java.util.List;

import filter.FilterLayer;

import layout.LayoutAdjuster;

/**
 * The preview's ratios; the selected index is what a draft keeps (ExportSettings.ratioIndex).
 */
public class RatioListFragment extends ItemListFragment {

    public void setOnRatioSelectedListener(OnItemSelectedListener listener) {
        setOnItemSelectedListener(listener);
    }

    @Override
    protected List<FilterLayer> getItems() {
        return LayoutAdjuster.getRatioItems();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Marks a ratio restored from a draft; the activity has applied it already. */
    public void selectRatio(int index) {
        selectedIndex = index;
        showSelection();
    }
}
