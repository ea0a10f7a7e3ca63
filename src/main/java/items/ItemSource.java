package items;

import java.util.List;

import app.util.AppContextHolder;
import filter.FilterLayer;
import layout.LayoutAdjuster;

/**
 * The item lists a selection loads: the frames of the app's assets and the inbuilt colour effects.
 * There is one list of each, whatever the index.
 */
public class ItemSource {

    public static List<FilterLayer> getFrameItems(int index) {
        return LayoutAdjuster.loadLayers(AppContextHolder.getContext());
    }

    public static List<FilterLayer> getInbuiltItems(int index) {
        return LayoutAdjuster.loadEffects();
    }
}
