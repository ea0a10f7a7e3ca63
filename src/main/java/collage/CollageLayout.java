package collage;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import app.sticker.model.StickerItem;

/**
 * A collage template: its cells as fractions of the collage, and the border between them. Its
 * border rects are in GL order (left, bottom-up top, width, height), as assignOrderByLayoutRects and
 * the cell buttons read them.
 */
public class CollageLayout implements StickerItem {
    private final String label;
    /** Four values a cell: left, top, right, bottom, as fractions of the collage from its top left. */
    private float[] positions;
    protected float borderWidth, borderRadius;
    private int borderColor = Color.WHITE;

    public CollageLayout(String label, float... positions) {
        this.label = label;
        this.positions = positions;
    }

    /** A copy to edit, keeping the template's cells and border. */
    public CollageLayout(CollageLayout template) {
        this(template.label, template.positions.clone());
        borderWidth = template.borderWidth;
        borderRadius = template.borderRadius;
        borderColor = template.borderColor;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /** The number of cells. */
    @Override
    public int getLayer() {
        return positions.length / 4;
    }

    /** The number of cells follows the positions. */
    @Override
    public void setLayer(int layer) {
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    public RectF getCellRect(int index) {
        return new RectF(positions[index * 4], positions[index * 4 + 1], positions[index * 4 + 2], positions[index * 4 + 3]);
    }

    /** The cell inside the border: half the border width off each side. */
    public RectF getContentRect(int index) {
        RectF rect = getCellRect(index);
        rect.inset(borderWidth / 2, borderWidth / 2);
        return rect;
    }

    /** Every cell of a grid is a rectangle (shape 0). */
    public int getCellShape(int index) {
        return 0;
    }

    @Override
    public RectF getBorderRect(int index) {
        RectF cell = getCellRect(index);
        return new RectF(cell.left, 1 - cell.bottom, cell.width(), cell.height());
    }

    @Override
    public PointF getBorderPoint(int index) {
        return null;
    }

    /** Moves the cells' edges, four values a cell as in the constructor; other lengths are ignored. */
    public void setGridPositions(float[] gridPositions) {
        if (gridPositions != null && gridPositions.length == positions.length) {
            positions = gridPositions.clone();
        }
    }

    @Override
    public void setBorderColor(int color) {
        borderColor = color;
    }

    @Override
    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
    }

    @Override
    public void setBorderWidth(float width) {
        borderWidth = width;
    }
}
