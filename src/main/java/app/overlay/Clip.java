package app.overlay;

import android.graphics.RectF;
import android.net.Uri;
import android.opengl.Matrix;

/**
 * The root of everything drawn on a GL view: collage cells, stickers, texts and the camera filter.
 * It holds the picture's sizes and where it sits in its view: pan (translateX/Y, from the view's
 * centre, in view pixels) and zoom (scale, 1 = the picture fitted to the view). The sampling window
 * (windowX, windowY, windowWidth, windowHeight: the part of the picture the view shows, as
 * fractions) and the GL matrix follow from them in updateTransform.
 */
public abstract class Clip {
    private Uri uri;
    private final int imageType;
    protected final int textureCount;

    protected final float[] mvpMatrix = new float[16];
    protected final StringBuilder errorLog = new StringBuilder();

    // sampling window and look, uploaded as the sX sY fW fH flipH flipV angle alpha uniforms
    protected float windowX, windowY, windowWidth = 1, windowHeight = 1;
    protected float sampleX, sampleY, sampleWidth = 1, sampleHeight = 1;
    protected float flipHorizontal, flipVertical;
    protected float angle;
    protected float alpha = 1;
    protected boolean fillScreen, mirrored, blendEnabled, reversed;
    protected boolean drawBorder, selectable = true, movable = true;
    protected boolean videoSupported;

    // pan and zoom; the cells (ClipOverlay, TrimOverlay) name them offsetX, offsetY and zoom
    protected float translateX, translateY, scale = 1;
    protected float offsetX, offsetY, zoom = 1;
    /** False while a restored offsetX, offsetY and zoom wait for updateTransform to adopt them. */
    protected boolean needsLayout = true;
    protected float frameLeft, frameTop, frameRight, frameBottom;
    protected float fitScaleX = 1, fitScaleY = 1;
    protected int rotationDegrees;

    private int width, height, outputWidth, outputHeight;
    private float overlayWidth, overlayHeight;
    private float viewWidth, viewHeight;
    private float renderWidth, renderHeight;
    private float previewWidth, previewHeight;
    private int z;
    private float borderWidth;
    private boolean visible = true;
    private boolean updated;

    public Clip(Uri uri, int imageType, int textureCount) {
        this.uri = uri;
        this.imageType = imageType;
        this.textureCount = textureCount;
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /** Decodes the picture and uploads it for a view of about this size; runs on the GL thread. */
    public abstract void loadImage(int viewWidth, int viewHeight);

    public abstract void draw();

    public Uri getUri() {
        return uri;
    }

    public Uri getImageUri() {
        return uri;
    }

    public void setImageUri(Uri uri) {
        this.uri = uri;
    }

    public int getImageType() {
        return imageType;
    }

    /** True once the picture is uploaded; a view loads the clips that are not on its next frame. */
    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void release() {
        updated = false;
    }

    /** Back to the picture fitted and centred, unturned. */
    public void resetState() {
        translateX = translateY = 0;
        scale = 1;
        angle = 0;
        updateTransform();
    }

    public void reset() {
        resetState();
    }

    // sizes

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The uploaded texture's width; the picture's shown width follows it until turned. */
    public void setWidth(int width) {
        this.width = width;
        overlayWidth = width;
    }

    public void setHeight(int height) {
        this.height = height;
        overlayHeight = height;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    /** The picture's width as shown, after a quarter turn. */
    public float getImageWidth() {
        return overlayWidth;
    }

    public float getImageHeight() {
        return overlayHeight;
    }

    public void setOverlayWidth(float width) {
        overlayWidth = width;
    }

    public void setOverlayHeight(float height) {
        overlayHeight = height;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public void setViewWidth(float width) {
        viewWidth = width;
    }

    public void setViewHeight(float height) {
        viewHeight = height;
    }

    public void setViewSize(int width, int height) {
        setSize(width, height);
    }

    public void setSize(float width, float height) {
        setViewWidth(width);
        setViewHeight(height);
        fitToView();
        updateTransform();
    }

    /** The size the picture is drawn at zoom 1: here its own size, as for a sticker. */
    public void fitToView() {
        setRenderWidth(overlayWidth);
        setRenderHeight(overlayHeight);
        fitScaleX = viewWidth > 0 ? overlayWidth / viewWidth : 1;
        fitScaleY = viewHeight > 0 ? overlayHeight / viewHeight : 1;
    }

    public void setRenderWidth(float width) {
        renderWidth = width;
    }

    public void setRenderHeight(float height) {
        renderHeight = height;
    }

    public float getBaseWidth() {
        return renderWidth;
    }

    public float getBaseHeight() {
        return renderHeight;
    }

    public void setPreviewWidth(float width) {
        previewWidth = width;
    }

    public void setPreviewHeight(float height) {
        previewHeight = height;
    }

    // pan, zoom, turn

    public void setPanX(float x) {
        translateX = offsetX = x;
    }

    public void setPanY(float y) {
        translateY = offsetY = y;
    }

    public void setZoomFactor(float factor) {
        scale = zoom = factor;
    }

    public void setX(float x) {
        translateX = x;
    }

    public void setY(float y) {
        translateY = y;
    }

    public void setPosition(float x, float y) {
        setX(x);
        setY(y);
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getCenterX() {
        return offsetX;
    }

    public float getCenterY() {
        return offsetY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** The zoom of a cell, whose getScale answers its volume. */
    public float getZoom() {
        return scale;
    }

    public void setCommonSizeByScale(float scale) {
        this.scale = scale;
        updateTransform();
    }

    public float getAngle() {
        return angle;
    }

    public void setRotation(float angle) {
        this.angle = angle;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public void setRotationDegrees(int degrees) {
        rotationDegrees = degrees;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public float getFlipH() {
        return flipHorizontal;
    }

    public float getFlipV() {
        return flipVertical;
    }

    public void setFlipX(boolean flip) {
        flipHorizontal = flip ? 1 : 0;
    }

    public void setFlipY(boolean flip) {
        flipVertical = flip ? 1 : 0;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setBlend(boolean blend) {
        blendEnabled = blend;
    }

    public float getSpeed() {
        return 1;
    }

    /** A finger moved over the clip by diffX, diffY view pixels: the picture follows it. */
    protected boolean onFlingOrScroll(float f1, float f2, float diffX, float diffY, int pointerCount) {
        if (!movable) {
            return false;
        }
        translateX -= diffX;
        translateY -= diffY;
        updateTransform();
        return true;
    }

    // what the view shows of the picture

    /** The view's size, which is the cell's for a collage cell. */
    public float getDisplayWidth() {
        return viewWidth;
    }

    public float getDisplayHeight() {
        return viewHeight;
    }

    public float getWindowWidth() {
        return windowWidth;
    }

    public float getWindowHeight() {
        return windowHeight;
    }

    public float getWidthRatio() {
        return viewWidth > 0 ? renderWidth * scale / viewWidth : 0;
    }

    public float getHeightRatio() {
        return viewHeight > 0 ? renderHeight * scale / viewHeight : 0;
    }

    /**
     * The part of the picture the view shows, as fractions of the picture. A 400x300 picture
     * fitted to cover a 200x200 cell shows left 0.125, right 0.875, top 0, bottom 1.
     */
    public RectF getImageRect() {
        float w = renderWidth * scale, h = renderHeight * scale;
        if (w <= 0 || h <= 0) {
            return new RectF(0, 0, 1, 1);
        }
        float left = ((w - viewWidth) / 2 - translateX) / w;
        float top = ((h - viewHeight) / 2 - translateY) / h;
        return new RectF(Math.max(0, left), Math.max(0, top),
                Math.min(1, left + viewWidth / w), Math.min(1, top + viewHeight / h));
    }

    public void updateTransform() {
        if (!needsLayout) {
            translateX = offsetX;
            translateY = offsetY;
            scale = zoom;
            needsLayout = true;
        }
        offsetX = translateX;
        offsetY = translateY;
        zoom = scale;
        RectF window = getImageRect();
        windowX = window.left;
        windowY = window.top;
        windowWidth = window.width();
        windowHeight = window.height();
        updateMatrix();
    }

    /** Places the quad: the sampling window covers the view, turned by the picture's angle. */
    public void updateMatrix() {
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.rotateM(mvpMatrix, 0, rotationDegrees, 0, 0, 1);
        Matrix.scaleM(mvpMatrix, 0, mirrored ? -1 : 1, reversed ? -1 : 1, 1);
    }

    /*
     * With the window's and the view's sizes, the flips and the turn, OverlayPlayer hands these to
     * SurfaceRenderer so the playing video takes the cell's place.
     */

    public float getWindowX() {
        return windowX;
    }

    public float getWindowY() {
        return windowY;
    }

    public float getDrawnWidth() {
        return renderWidth * scale;
    }

    public float getDrawnHeight() {
        return renderHeight * scale;
    }

    public float getAlpha() {
        return alpha;
    }
}
