/*
 * A serializable editable item with a styleable border: color, radius and width setters, plus
 * border points and rectangles looked up by index.
 */
package app.sticker.model;

import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;

public interface StickerItem extends EditableItem, Serializable {

    PointF getBorderPoint(int index);

    void setBorderColor(int color);

    RectF getBorderRect(int index);

    void setBorderRadius(float borderRadius);

    void setBorderWidth(float width);
}
