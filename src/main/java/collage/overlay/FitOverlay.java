package collage.overlay;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

/**
 * The image is centered at 0 with a minimum scale of 1. Margins are measured against the view
 * size.
 */
public class FitOverlay extends ZoomPanOverlay {
    private int backgroundColor;


    public FitOverlay(Context context, int r1, Uri uri, int r2) {
        super(context, r1, uri, r2, 1);
        this.backgroundColor = Color.GRAY;
        selectable = false;
        this.centerY = 0;
        this.centerX = 0;
        this.minScale = 1;
    }

    @Override
    public void resetState() {
        super.resetState();
        this.toggleState = 0;
    }

    @Override
    protected void onTransformChanged() {
        // Example: image 1000 wide at scale 1.2 in an 800 view gives (1200 - 800) / 2 = 200 of
        // horizontal pan each way.
        this.marginX = (this.getImageWidth() * this.scale - this.getViewWidth()) / 2;
        this.marginY = (this.getImageHeight() * this.scale - this.getViewHeight()) / 2;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(int n) {
    }

    /**
     * Order matters: the new view size feeds the fit, and the fit feeds the margins used by
     * updateTransform.
     */
    public void setViewSize(int width, int height) {
        setViewWidth(width);
        setViewHeight(height);
        this.fitToView();
        this.onTransformChanged();
        updateTransform();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        this.onTransformChanged();

    }

    @Override
    public void fitToView() {
        float f1 = this.getImageWidth();
        float f2 = this.getImageHeight();
        float f3 = this.getViewWidth();
        float f4 = this.getViewHeight();
        float f5 = 0.0f + f3;
        float f6 = 0.0f + f4;
        // keep the image aspect ratio, filling the view along one side
        if (f4 >= f3 ? f4 / f3 >= f2 / f1 : !(f3 / f4 >= f1 / f2)) {
            f5 = f1 * f6 / f2;
        } else {
            f6 = f2 * f5 / f1;
        }
        this.fitScaleX = f5 / f3;
        this.fitScaleY = f6 / f4;
        this.setRenderWidth(f5);
        this.setRenderHeight(f6);
    }

}
