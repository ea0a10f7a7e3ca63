package app.config;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import callback.ViewCallback;

import logging.Logger;

import reporting.ErrorReporter;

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
}
