package app.config;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import app.overlay.Clip;
import app.overlay.OpenGLOverlay;

import callback.ViewCallback;

import collage.overlay.FitOverlay;

import collage.CollageLayout;

import filter.FilterLayer;

/**
 * The editor's GL view: collage cells laid out by a template, with stickers and texts over them.
 * Each cell is drawn in its part of the template; a clip whose picture is not loaded yet is loaded
 * on the GL thread before it is drawn. A tap selects the sticker or text, else the cell, under it.
 */
public class OverlayGlView extends PreviewSurfaceView {
    /** Whether the clips keep the content's ratio (setWhRatio) inside the view. */
    protected boolean keepRatio = true;
    /** The collage cells, in the template's order. */
    protected final List<Clip> items = new ArrayList<>();
    /** The stickers and texts, drawn over the cells. */
    protected final List<Clip> stickers = new ArrayList<>();
    /** The size of the surface the clips are laid out on. */
    protected float surfaceWidth, surfaceHeight;
    protected int selectedIndex = -1;
    protected OpenGLOverlay selectedOverlay;
    protected CollageLayout layout;
    protected final OverlayHelper overlayHelper = new OverlayHelper();
    private float borderWidth, borderRadius;
    private final GestureDetector gestureDetector;

    public OverlayGlView(Context context, ViewCallback viewCallback, StringBuilder log) {
        super(context, viewCallback, log);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return selectAt(e.getX(), e.getY());
            }
        });
    }

    /** Reloads a cell's picture on the GL thread after its medium changed. */
    public class OverlayHelper {
        public void refresh(Clip clip) {
            queueEvent(() -> loadClip(clip));
            requestRender();
        }
    }

    /** Takes a template of EffectPool; the cells already added are laid out in it. */
    public void setLayout(FilterLayer template) {
        layout = new CollageLayout((CollageLayout) template);
        layout.setBorderWidth(borderWidth);
        layout.setBorderRadius(borderRadius);
        onLayoutChanged(viewWidth, viewHeight);
        requestRender();
    }

    public CollageLayout getLayout() {
        return layout;
    }

    public List<Clip> getOverlays() {
        return items;
    }

    /** The border between the cells, as a fraction of the collage. */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        if (layout != null) {
            layout.setBorderWidth(borderWidth);
        }
        onLayoutChanged(viewWidth, viewHeight);
        requestRender();
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        if (layout != null) {
            layout.setBorderRadius(borderRadius);
        }
        requestRender();
    }

    /** Gives each cell the size of its part of the template, and the stickers the whole surface. */
    protected void onLayoutChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (keepRatio && whRatio > 0 && width > 0 && height > 0) {
            if (width > height * whRatio) {
                surfaceWidth = height * whRatio;
            } else {
                surfaceHeight = width / whRatio;
            }
        }
        if (layout != null) {
            for (int i = 0; i < items.size() && i < layout.getLayer(); i++) {
                RectF cell = layout.getContentRect(i);
                items.get(i).setViewSize(Math.round(cell.width() * surfaceWidth), Math.round(cell.height() * surfaceHeight));
            }
        }
        for (Clip sticker : stickers) {
            sticker.setSize(surfaceWidth, surfaceHeight);
        }
    }

    /** Adds a sticker or text; select tells the host it is the one being edited. */
    protected void addClip(Clip clip, boolean select) {
        clip.setSize(surfaceWidth, surfaceHeight);
        stickers.add(clip);
        if (select) {
            selectedOverlay = (OpenGLOverlay) clip;
            if (viewCallback != null) {
                viewCallback.onOverlaySelected(clip);
            }
        }
        requestRender();
    }

    public void commitSticker(Clip clip) {
        resetOverlay();
    }

    public void commitText(Clip clip) {
        resetOverlay();
    }

    /** Ends the editing of the selected sticker or text. */
    public void resetOverlay() {
        selectedOverlay = null;
        requestRender();
    }

    /** The filter drawn over every cell. */
    public void setOperation(FilterLayer operation) {
        queueEvent(() -> {
            for (Clip clip : items) {
                ((OpenGLOverlay) clip).setLayers(operation);
            }
        });
        requestRender();
    }

    /** While the preview plays, frames are drawn one after another. */
    public void setPlaying(boolean playing) {
        setRenderMode(playing ? RENDERMODE_CONTINUOUSLY : RENDERMODE_WHEN_DIRTY);
    }

    /** Stickers are not turned by gesture on this view. */
    public void setEnableOverlayRotate(boolean enable) {
    }

    /** A cell was drawn. */
    protected void onOverlayChanged(FitOverlay overlay) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private boolean selectAt(float x, float y) {
        if (layout == null || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return false;
        }
        // The topmost sticker or text under the tap, in its own turned frame, comes before a cell.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Clip sticker = stickers.get(i);
            float dx = x - viewWidth / 2f - sticker.getTranslateX(), dy = y - viewHeight / 2f - sticker.getTranslateY();
            double cos = Math.cos(sticker.getAngle()), sin = Math.sin(sticker.getAngle());
            if (Math.abs(dx * cos + dy * sin) * 2 <= sticker.getWidth() * sticker.getScale()
                    && Math.abs(dy * cos - dx * sin) * 2 <= sticker.getHeight() * sticker.getScale()) {
                return select(sticker);
            }
        }
        float cellX = (x - (viewWidth - surfaceWidth) / 2) / surfaceWidth;
        float cellY = (y - (viewHeight - surfaceHeight) / 2) / surfaceHeight;
        for (int i = 0; i < items.size() && i < layout.getLayer(); i++) {
            if (layout.getCellRect(i).contains(cellX, cellY)) {
                selectedIndex = i;
                return select(items.get(i));
            }
        }
        return false;
    }

    private boolean select(Clip clip) {
        selectedOverlay = (OpenGLOverlay) clip;
        if (viewCallback != null) {
            viewCallback.onOverlaySelected(clip);
        }
        requestRender();
        return true;
    }

    @Override
    protected void onMySurfaceCreated() {
        // A new GL context holds none of the old textures.
        for (Clip clip : items) {
            clip.setUpdated(false);
        }
        for (Clip clip : stickers) {
            clip.setUpdated(false);
        }
    }

    @Override
    public void onMySurfaceChanged(boolean changed) {
        onLayoutChanged(viewWidth, viewHeight);
    }

    @Override
    protected void onDrawFrame() {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        float left = (viewWidth - surfaceWidth) / 2, top = (viewHeight - surfaceHeight) / 2;
        for (int i = 0; i < items.size(); i++) {
            Clip cell = items.get(i);
            if (layout != null && i < layout.getLayer()) {
                RectF rect = layout.getContentRect(i);
                // GL counts the rows from the bottom.
                GLES20.glViewport(Math.round(left + rect.left * surfaceWidth), Math.round(viewHeight - top - rect.bottom * surfaceHeight),
                        Math.round(rect.width() * surfaceWidth), Math.round(rect.height() * surfaceHeight));
            }
            drawClip(cell);
            if (cell instanceof FitOverlay) {
                onOverlayChanged((FitOverlay) cell);
            }
        }
        GLES20.glViewport(Math.round(left), Math.round(top), Math.round(surfaceWidth), Math.round(surfaceHeight));
        for (Clip sticker : stickers) {
            drawClip(sticker);
            // The host places the selected one's handles from its loaded, scaled and turned size.
            if (sticker == selectedOverlay && viewCallback != null) {
                viewCallback.onOverlayUpdated(sticker);
            }
        }
    }

    private void drawClip(Clip clip) {
        if (!clip.isUpdated()) {
            loadClip(clip);
        }
        clip.draw();
    }

    private void loadClip(Clip clip) {
        ((OpenGLOverlay) clip).rebuildProgram();
        clip.loadImage(viewWidth, viewHeight);
        clip.setUpdated(true);
        // The picture's size is known now: fit it to its view again.
        clip.setSize(clip.getViewWidth(), clip.getViewHeight());
    }
}
