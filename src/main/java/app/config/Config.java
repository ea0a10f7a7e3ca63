package app.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.gl.GlUtils;
import app.overlay.FilterOverlay;

import callback.ViewCallback;

import filter.FilterLayer;

import logging.Logger;

import reporting.ErrorReporter;

import render.OverlayRenderer;

/**
 * The base of the app's GL views: an OpenGL ES 2 surface that renders when asked and hands the
 * renderer's calls to hooks its subclasses fill. The GL calls run on the view's GL thread.
 */
public class Config extends GLSurfaceView implements GLSurfaceView.Renderer {
    /** The largest texture side, read from the GL driver once a surface exists. */
    public static int MAX_TEXTURE_SIZE = 2048;
    /** The largest side a picture is decoded at. */
    public static int MAX_IMAGE_SIZE = 1920;

    protected final StringBuilder log;
    protected final ViewCallback viewCallback;
    protected int viewWidth, viewHeight;
    /** Width over height of the content, 0 when it takes the view's shape. */
    protected float whRatio;

    // The camera views' picture: the camera texture (textureIds) drawn as overlay through the
    // filter and frame of setOperation, straight to the screen, or by filterLayer into the texture
    // outputTextureId, which overlayRenderer draws to the screen.
    protected int[] textureIds = new int[1];
    protected FilterOverlay overlay;
    protected final FrameRenderer frameRenderer = new FrameRenderer();
    protected final TextureLayer filterLayer = new TextureLayer();
    protected int outputTextureId;
    protected OverlayRenderer overlayRenderer;
    private FilterLayer operation, frame;

    public Config(Context context, ViewCallback viewCallback, StringBuilder log) {
        super(context);
        this.viewCallback = viewCallback;
        this.log = log;
        configureGl();
    }

    protected void configureGl() {
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    protected void reportError(Throwable throwable) {
        log.append(" error:").append(throwable);
        Logger.error("CmGLSV", String.valueOf(throwable));
        ErrorReporter.report(throwable);
    }

    /** The name of the GL driver, on the GL thread; null elsewhere. */
    public String getGlRenderer() {
        return GLES20.glGetString(GLES20.GL_RENDERER);
    }

    /** The filter and the frame to draw with, from the next frame on. */
    public void setOperation(FilterLayer operation, FilterLayer frame) {
        this.operation = operation;
        this.frame = frame;
        queueEvent(frameRenderer::prepare);
        requestRender();
    }

    public void setWhRatio(float whRatio) {
        this.whRatio = whRatio;
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] size = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
        if (size[0] > 0) {
            MAX_TEXTURE_SIZE = size[0];
        }
        onMySurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        boolean changed = width != viewWidth || height != viewHeight;
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        onMySurfaceChanged(changed);
        if (changed) {
            viewCallback.onRatioChanged();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        onDrawFrame();
    }

    protected void onMySurfaceCreated() {
    }

    public void onMySurfaceChanged(boolean changed) {
    }

    protected void onDrawFrame() {
    }

    /** Builds the overlay's program with the filter and the frame, on the GL thread. */
    protected class FrameRenderer {
        public void prepare() {
            if (overlay != null) {
                overlay.setLayers(operation, frame);
            }
        }
    }

    /** Draws the overlay into the texture outputTextureId, of the view's size, on a clear colour. */
    protected class TextureLayer {
        private final int[] frameBuffer = new int[1];
        private int clearColor;

        public void setClearColor(int color) {
            clearColor = color;
        }

        public void draw() {
            if (frameBuffer[0] == 0) {
                outputTextureId = GlUtils.loadTexture(Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888));
                GLES20.glGenFramebuffers(1, frameBuffer, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, outputTextureId, 0);
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glClearColor(Color.red(clearColor) / 255f, Color.green(clearColor) / 255f,
                    Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            overlay.draw();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }
}
