/*
 * Renders a frame off screen on a worker thread and hands the resulting Bitmap back on the view's
 * GL thread. It also serves as the view's own EGL context factory and window surface factory.
 * renderAsync queues renderFrame, which unbinds the current context and starts a thread running
 * renderOffscreen. That thread builds a PixelBuffer from the stored eglContext, renders, then
 * queues deliverBitmap, which rebinds the window surface before calling the FrameCallback. The
 * egl, eglDisplay, eglContext and eglSurface fields are filled by the factory callbacks and read
 * by the render path.
 */
package app.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import logging.Logger;

import callback.ViewCallback;

public class PreviewSurfaceView extends Config
        implements GLSurfaceView.EGLWindowSurfaceFactory, GLSurfaceView.EGLContextFactory {

    /**
     * Either the context built in createContext or one given through setSharedEglContext;
     * destroyContext sets it to null.
     */
    private EGLContext eglContext;
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLSurface eglSurface;
    /**
     * When true, createContext reuses the given context and destroyContext only unbinds it.
     */
    protected boolean usingSharedContext;

    public PreviewSurfaceView(Context context, ViewCallback viewCallback, StringBuilder log) {
        super(context, viewCallback, log);
    }

    private void deliverBitmap(FrameCallback cb, Bitmap bitmap) {
        Logger.debug("CmGLSV", "queueEvent() threadId:" + Thread.currentThread().getId());
        // Runs on the GL thread. Rebinding is skipped when any handle is null, for example after
        // destroySurface. A failure to rebind is reported, and the callback is still called either
        // way.
        if (eglContext != null && eglDisplay != null && eglSurface != null) {
            try {
                egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
                log.append(" GLSV make current.");
            } catch (Exception ex) {
                ex.printStackTrace();
                reportError(ex);
            }
        }
        // bitmap may be null when PixelBuffer.render returned none.
        cb.onBitmapReady(bitmap);
    }

    private void renderOffscreen(int width, int height, PixelBuffer.RenderCallback renderCallback, FrameCallback frameCallback) {
        // Runs on the worker thread; PixelBuffer gets the same eglContext that renderFrame just
        // unbound.
        PixelBuffer pb = new PixelBuffer(width, height, eglContext, log, renderCallback);
        log.append(" pb.rendering()");
        Logger.debug("CmGLSV", "pb.rendering()");
        final Bitmap bitmap = pb.render();
        log.append(" pb.rendered()");
        Logger.debug("CmGLSV", "pb.rendered()");
        if (bitmap != null) {
            log.append(" bitmap.w:").append(bitmap.getWidth());
            log.append(" bitmap.h:").append(bitmap.getHeight());
        }
        // Posted back so the callback runs on the GL thread once the window surface is current
        // again.
        queueEvent(() -> deliverBitmap(frameCallback, bitmap));
    }

    private void renderFrame(int width, int height, PixelBuffer.RenderCallback rc, FrameCallback fc) {
        log.append(" render() ");
        log.append(" width:").append(width);
        log.append(" height:").append(height);
        // An EGL context can be current on only one thread at a time, so it is released before the
        // worker thread that receives it starts.
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        log.append(" release mEglDisplay.");
        new Thread(() -> renderOffscreen(width, height, rc, fc)).start();
    }

    /**
     * Render the frame asynchronously
     *
     */
    public void renderAsync(int width, int height,
                            PixelBuffer.RenderCallback renderCallback, FrameCallback listener) {
        // The GL thread does the unbinding, then hands off; the caller returns at once and gets
        // the result only through listener.
        queueEvent(() -> renderFrame(width, height, renderCallback, listener));
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        Logger.debug("CmGLSV", "createContext()");
        log.append(" createContext()");
        this.egl = egl;
        this.eglDisplay = display;
        // A context given through setSharedEglContext is returned as is, so that call must come
        // before the GL thread asks for a context.
        if (!usingSharedContext) {
            // Requests an OpenGL ES 2.0 context.
            int[] attribList = {EGL14.EGL_CONTEXT_CLIENT_VERSION,
                    2,
                    EGL10.EGL_NONE};
            eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribList);
        }
        return eglContext;
    }

    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object window) {
        Logger.debug("CmGLSV", " createWindowSurface()");
        try {
            // Kept so deliverBitmap can rebind this surface after off-screen rendering.
            eglSurface = egl.eglCreateWindowSurface(display, config, window, null);
        } catch (IllegalArgumentException e) {
            Logger.error("CmGLSV", "eglCreateWindowSurface: " + e.getMessage());
            reportError(e);
        }
        return eglSurface;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        Logger.debug("CmGLSV", "destroyContext()");
        log.append(" destroyContext()");
        // A shared context came from outside, so it is only unbound here, never destroyed.
        if (usingSharedContext) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        } else {
            if (eglContext != null) {
                if (!egl.eglDestroyContext(display, context)) {
                    Logger.error("DefaultContextFactory", "display:" + display + " context: " + context);
                    reportError(new Exception("Error to destroy context."));
                }
            }
        }
        // With these null, deliverBitmap skips rebinding until createContext runs again.
        this.egl = null;
        this.eglDisplay = null;
        this.eglContext = null;
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface eglSurface) {
        Logger.debug("CmGLSV", " destroySurface()");
        log.append(" destroySurface()");
        Logger.debug("CmGLSV", "destroySurface() threadId:" + Thread.currentThread().getId());
        egl.eglDestroySurface(display, eglSurface);
        this.eglSurface = null;
    }

    public void setSharedEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
        // Passing null switches back to creating an own context.
        this.usingSharedContext = eglContext != null;
    }

    @Override
    protected void configureGl() {
        // Asks GLSurfaceView to keep the context across pause. GLSurfaceView rejects factory
        // setters once a renderer is set, so they run before super.configureGl().
        this.setPreserveEGLContextOnPause(true);
        this.setEGLWindowSurfaceFactory(this);
        this.setEGLContextFactory(this);
        super.configureGl();
    }

    /**
     * Callback interface for delivering the rendering frame
     *
     */
    public interface FrameCallback {
        /**
         * Callback will be called when the bitmap of rendering frame is ready.
         *
         */
        void onBitmapReady(Bitmap bitmap);
    }
}
