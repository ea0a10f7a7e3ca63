/*
 * Renders one frame offscreen and returns it as a Bitmap. render() sets up the default EGL
 * display, picks an 8-bit RGBA pbuffer config for ES 2, creates a context sharing the given one,
 * and makes it current on the calling thread. The callback then draws, and the pixels are read
 * back, flipped row by row and copied into a Bitmap. Each call creates and destroys its own
 * surface and context, so nothing is kept between calls.
 */
package app.config;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An offscreen EGL surface of a given size whose context shares the view's, so the view's textures
 * can be drawn into it on another thread and read back as a Bitmap.
 */
public class PixelBuffer {
    /**
     * Attribute key and renderable-type bit used in the context and config attribute lists of
     * render().
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final int width, height;
    private final EGLContext sharedContext;
    private final StringBuilder log;
    private final RenderCallback renderCallback;

    /** Draws the frame into the current surface. */
    public interface RenderCallback {
        void onDrawFrame(int width, int height);
    }

    public PixelBuffer(int width, int height, EGLContext sharedContext, StringBuilder log, RenderCallback renderCallback) {
        this.width = width;
        this.height = height;
        // A null shared context becomes EGL_NO_CONTEXT, so the pbuffer then gets a context of its
        // own and cannot see the view's textures.
        this.sharedContext = sharedContext == null ? EGL10.EGL_NO_CONTEXT : sharedContext;
        this.log = log;
        this.renderCallback = renderCallback;
    }

    /** Null when no surface could be made current. */
    public Bitmap render() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        egl.eglChooseConfig(display, new int[]{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE}, configs, 1, count);
        // No config matched; nothing has been created yet, so returning here leaves no surface or
        // context behind.
        if (count[0] == 0) {
            log.append(" pb: no config");
            return null;
        }
        EGLContext context = egl.eglCreateContext(display, configs[0], sharedContext,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        Bitmap bitmap = null;
        // Binding to the calling thread sends the callback's GL calls into this pbuffer; if
        // binding fails the Bitmap stays null.
        if (egl.eglMakeCurrent(display, surface, surface, context)) {
            renderCallback.onDrawFrame(width, height);
            // The buffer is array-backed, so array() below works; each int holds one pixel's four
            // RGBA bytes.
            IntBuffer pixels = IntBuffer.allocate(width * height);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            // GL rows run bottom-up, so the rows are swapped into the Bitmap's top-down order.
            int[] rows = pixels.array();
            int[] flipped = new int[rows.length];
            for (int y = 0; y < height; y++) {
                // With height 3, GL row 0 (bottom) lands in Bitmap row 2 and row 2 in row 0.
                System.arraycopy(rows, y * width, flipped, (height - 1 - y) * width, width);
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(IntBuffer.wrap(flipped));
        } else {
            log.append(" pb: eglMakeCurrent failed:").append(egl.eglGetError());
        }
        // Unbinding first, so the surface and context are destroyed on both branches, success or
        // failure; the display is not terminated.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        return bitmap;
    }
}
