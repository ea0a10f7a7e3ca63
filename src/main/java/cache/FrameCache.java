package cache;

import android.graphics.RectF;

import collage.CollageLayout;

/**
 * A collage template sized to the exported frame. Its border rects are plain top-down rects, as
 * assignOrderByEffectRects and the cell buttons of a mask layout read them.
 */
public class FrameCache extends CollageLayout {
    protected int width, height;

    public FrameCache(String label, float... positions) {
        super(label, positions);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public RectF getBorderRect(int index) {
        return getCellRect(index);
    }
}
