/*
 * Keeps a pannable, zoomable image covering a crop rectangle. setCropArea turns a rect given in
 * scaled view pixels into a crop size and a center relative to the view middle. It then sets the
 * smallest scale at which the image covers the crop and derives the margins that bound translation
 * around that center. onTransformChanged recomputes those margins whenever the scale changes.
 */
package collage.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;

public class CropOverlay extends ZoomPanOverlay {
    /**
     * Crop size in unscaled units, the rect divided by setCropArea's scaleFactor;
     * onTransformChanged reads it to size the margins.
     */
    protected float cropWidth, cropHeight;
    private boolean fitPending;
    private int backgroundColor = Color.GRAY;
    protected boolean initialized = false;


    public CropOverlay(Context context, int imageType, Uri uri, int textureUnit) {
        super(context, imageType, uri, textureUnit, 1);
        selectable = false;
        fitPending = false;
        initialized = false;
    }

    @Override
    protected void onTransformChanged() {
        marginX = (getImageWidth() * scale - cropWidth) / 2.0f;
        marginY = (getImageHeight() * scale - cropHeight) / 2.0f;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setFitPending(boolean fitPending) {
        this.fitPending = fitPending;
    }

    /**
     * Example: a 200x100 crop over a 400x400 image gives minScale max(0.5, 0.25) = 0.5, so the
     * image renders 200x200 with marginX 0 and marginY 50: it can slide 50 up or down but not
     * sideways.
     */
    public void setCropArea(RectF rect, float scaleFactor) {
        cropWidth = rect.width() / scaleFactor;
        cropHeight = rect.height() / scaleFactor;
        float imageX = (rect.left / scaleFactor) - getViewWidth() / 2.0f;
        float imageY = (rect.top / scaleFactor) - getViewHeight() / 2.0f;
        float imageWidth = getImageWidth();
        float imageHeight = getImageHeight();
        // With a zero image size nothing at all is set, not even initialized, which also keeps the
        // ratios below from dividing by zero.
        if (imageWidth != 0 && imageHeight != 0) {
            // Only the first call moves the image, centering it on the crop at minimum scale.
            // Later calls just move the bounds center and keep the user's pan and zoom, unless
            // setFitPending(true) asked for one refit, which this clears.
            if (!initialized) {
                translateX = imageX + cropWidth / 2.0f;
                translateY = imageY + cropHeight / 2.0f;
                centerX = translateX;
                centerY = translateY;
                minScale = Math.max(cropWidth / imageWidth, cropHeight / imageHeight);
                scale = minScale;
                initialized = true;
            } else {
                centerX = imageX + cropWidth / 2.0f;
                centerY = imageY + cropHeight / 2.0f;
                if (this.fitPending) {
                    minScale = Math.max(cropWidth / imageWidth, cropHeight / imageHeight);
                    scale = minScale;
                    translateX = centerX;
                    translateY = centerY;
                    fitPending = false;
                }
            }
            marginX = (imageWidth * scale - cropWidth) / 2.0f;
            marginY = (imageHeight * scale - cropHeight) / 2.0f;
            // A new crop area restarts toggleZoom from its zoom-in step.
            toggleState = 0;
            updateTransform();
        }
    }
}
