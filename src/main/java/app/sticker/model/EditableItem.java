/*
 * Adds layer order, lock, selection and visibility state to a FilterLayer.
 */
package app.sticker.model;

import filter.FilterLayer;

public interface EditableItem extends FilterLayer {

    int getLayer();

    boolean isLocked();

    boolean isSelected();

    boolean isVisible();

    void setLayer(int layer);
}
