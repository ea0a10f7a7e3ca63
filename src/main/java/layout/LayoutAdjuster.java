package layout;

import android.view.View;
import android.view.ViewGroup;

import app.config.Config;

/**
 * Sizes views to the largest box of a width-to-height ratio that fits a given space.
 */
public class LayoutAdjuster {

    /** Fits the views into width × height of the container at the ratio (width over height). */
    public static void adjust(View container, float width, float height, float ratio, View... views) {
        if (width <= 0 || height <= 0 || ratio <= 0) {
            return;
        }
        int w = Math.round(Math.min(width, height * ratio));
        int h = Math.round(w / ratio);
        for (View view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.width = w;
                params.height = h;
                view.setLayoutParams(params);
            }
        }
    }

    public static void adjustToRatio(ViewGroup group, float ratio, View[] views) {
        adjust(group, group.getWidth(), group.getHeight(), ratio, views);
    }

    public static void fitPreview(ViewGroup root, float ratio, Config view) {
        adjust(root, root.getWidth(), root.getHeight(), ratio, view);
    }

    public static void adjustSurface(ViewGroup container, float ratio, Config view) {
        adjust(container, container.getWidth(), container.getHeight(), ratio, view);
    }
}
