/*
 * Shows an image pannable and zoomable within the whole view: the bounds center stays at 0, the
 * minimum scale at 1, and the translation margins come from how far the scaled image exceeds the
 * view. setViewSize stores the view size, then recomputes render size and fit scales in fitToView,
 * then the margins, then pushes the transform.
 */
package collage.overlay;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

public class FitOverlay extends ZoomPanOverlay {
    private int backgroundColor;


    public FitOverlay(Context context, int imageType, Uri uri, int textureUnit) {
        super(context, imageType, uri, textureUnit, 1);
        this.backgroundColor = Color.GRAY;
        selectable = false;
        this.centerY = 0;
        this.centerX = 0;
        this.minScale = 1;
    }

    @Override
    public void resetState() {
        super.resetState();
        // After a reset, zoom toggling restarts from its zoom-in step.
        this.toggleState = 0;
    }

    @Override
    protected void onTransformChanged() {
        // Half the overflow of the scaled image past the view; e.g. an 800-wide image at scale 1
        // in a 600-wide view gives 100 on either side.
        this.marginX = (this.getImageWidth() * this.scale - this.getViewWidth()) / 2;
        this.marginY = (this.getImageHeight() * this.scale - this.getViewHeight()) / 2;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(int color) {
    }

    public void setViewSize(int width, int height) {
        setViewWidth(width);
        setViewHeight(height);
        this.fitToView();
        this.onTransformChanged();
        updateTransform();
    }

    @Override
    public void setSize(float width, float height) {
        // Margins follow any size change.
        super.setSize(width, height);
        this.onTransformChanged();

    }

    @Override
    public void fitToView() {
        float imageWidth = this.getImageWidth();
        float imageHeight = this.getImageHeight();
        float viewWidth = this.getViewWidth();
        float viewHeight = this.getViewHeight();
        float width = viewWidth;
        float height = viewHeight;
        // keep the image aspect ratio, filling the view along one side
        if (viewHeight >= viewWidth ? viewHeight / viewWidth >= imageHeight / imageWidth : !(viewWidth / viewHeight >= imageWidth / imageHeight)) {
            width = imageWidth * height / imageHeight;
        } else {
            height = imageHeight * width / imageWidth;
        }
        // Example: a 1000x500 view and a 400x400 image take the else branch, keep width 1000 and
        // set height 1000, so fitScaleX is 1 and fitScaleY 2.
        this.fitScaleX = width / viewWidth;
        this.fitScaleY = height / viewHeight;
        this.setRenderWidth(width);
        this.setRenderHeight(height);
    }

}
