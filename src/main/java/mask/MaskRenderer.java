package mask;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import cache.FrameCache;

/**
 * Draws the shape of one cell into an export mask: the cell inside its border, with rounded
 * corners. The mask is drawn at the frame size set by setSize, shrunk by the padding ratio.
 */
public class MaskRenderer extends FrameCache {

    public MaskRenderer(String label, float... positions) {
        super(label, positions);
    }

    /** The outer border, as a fraction of the frame. */
    public float getPaddingRatio() {
        return borderWidth;
    }

    public void drawMask(Canvas canvas, int cellIndex) {
        RectF content = getContentRect(cellIndex);
        RectF rect = new RectF(content.left * width, content.top * height, content.right * width, content.bottom * height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The radius is a fraction of the frame width, as PartRenderer.drawRoundedPart reads it.
        float radius = borderRadius * width;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
