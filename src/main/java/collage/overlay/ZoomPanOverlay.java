/*
 * Displays one image as a texture the user can pan and zoom, keeping translation within
 * centerX/centerY plus or minus marginX/marginY and scale at or above minScale. Subclasses set
 * those bounds and recompute the margins in onTransformChanged, which runs after gestures, zoom
 * steps, some animations and release. loadImage decodes the Uri into a texture and saves a small
 * thumbnail as the current image. Snap-back, zoom reset and toggling run as ValueAnimators sharing
 * one field, each cancelling a running one first; pan and zoom steps notify a registered
 * ZoomListener or else request a render.
 */
package collage.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.animation.DecelerateInterpolator;

import java.io.File;

import app.blur.BlurBackground;
import app.config.Config;
import reporting.ErrorReporter;
import shader.ShaderSnippets;
import logging.Logger;
import app.overlay.TextureOverlay;
import util.BitmapDecoder;
import util.BitmapScaler;
import util.FileUtils;

public class ZoomPanOverlay extends TextureOverlay {
    /**
     * Flips the coordinate per axis when flipH or flipV is 1, then rotates it by angle about the
     * texture center: coordX works out to 0.5 + cos(angle)(xx - 0.5) + sin(angle)(yy - 0.5).
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n " +
            "varying vec2 textureCoordinate;\n " +
            "uniform sampler2D inputImageTexture;\n " +
            "uniform float flipH;\n " +
            "uniform float flipV;\n " +
            "uniform float angle;\n" + ShaderSnippets.DECLARATIONS + ShaderSnippets.FUNCTIONS + ShaderSnippets.HELPERS +
            "void main() { \n" +
            " float xx=mix(textureCoordinate.s, 1.0-textureCoordinate.s, flipH);\n" +
            " float yy=mix(textureCoordinate.t, 1.0-textureCoordinate.t, flipV);\n" +
            " float coordX= 0.5 - (cos(angle)+sin(angle))/2.0 + cos(angle)*xx + sin(angle)*yy;\n" +
            " float coordY= 0.5 + (sin(angle)+-cos(angle))/2.0 + cos(angle)*yy - sin(angle)*xx;\n" +
            " texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb;\n" +
            ShaderSnippets.ADJUSTMENTS + " gl_FragColor= vec4(texel, alpha); \n}\n";
    /**
     * Shared by all instances, so each saved thumbnail gets its own file name.
     */
    private static int thumbCounter;
    protected float minScale;
    /**
     * When false, saveThumbnail does nothing.
     */
    protected boolean thumbnailEnabled;
    protected float marginX, marginY;
    /**
     * Middle of the allowed translation range; marginX and marginY are its half-widths.
     */
    protected float centerX, centerY;
    /**
     * Step of toggleZoom: 0 zooms in next, 1 zooms back out.
     */
    int toggleState;
    private ValueAnimator animator;
    private final Context context;
    private BlurBackground currentImage;
    /**
     * Volatile and also guarded by the synchronized setListener and notifyListener, so a listener
     * set from another thread is seen by animation callbacks.
     */
    private volatile ZoomListener listener;

    ZoomPanOverlay(Context context, int imageType, Uri uri, int textureUnit, int textureCount) {
        super(uri, imageType, textureUnit, textureCount);
        this.context = context;
        thumbnailEnabled = true;
        toggleState = 0;
    }

    protected void onTransformChanged() {

    }

    public boolean hasSource() {
        return getImageUri() != null;
    }

    private void cancelAnimation() {
        // A finished animator stays referenced; only a running one is cancelled and dropped.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected boolean onFlingOrScroll(float f1, float f2, float diffX, float diffY, int pointerCount) {
        // While an animation runs, gestures arriving on the main thread are swallowed so they do
        // not fight it.
        if (animator != null && animator.isRunning() && Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            return true;
        }
        onTransformChanged();
        notifyListener();
        return super.onFlingOrScroll(f1, f2, diffX, diffY, pointerCount);

    }

    /**
     * Only the flagged axes move, from their start toward start + diff. A registered listener replaces the render request.
     */
    private void onPanAnimate(boolean moveX, float fromX, float diffX, boolean moveY, float fromY, float diffY, GLSurfaceView view, ValueAnimator a) {
        float q = (Float) a.getAnimatedValue();
        if (moveX) {
            translateX = fromX + q * diffX;
        }
        if (moveY) {
            translateY = fromY + q * diffY;
        }
        if (!notifyListener()) {
            view.requestRender();
        }
    }

    /**
     * Linear blend of scale and translation for q from 0 to 1.
     */
    private void onResetAnimate(float fromScale, float toScale, float fromX, float toX, float fromY, float toY, GLSurfaceView view, ValueAnimator a) {
        // Unlike the other steps this always requests a render and never notifies; margins stay as
        // they were until animateTo's end listener refreshes them.
        float q = (Float) a.getAnimatedValue();
        scale = fromScale + q * (toScale - fromScale);
        translateX = fromX + q * (toX - fromX);
        translateY = fromY + q * (toY - fromY);
        view.requestRender();
    }

    private void onZoomAnimate(GLSurfaceView view, ValueAnimator a) {
        // The animator runs from the current scale to minScale, so its value is the scale itself.
        scale = (Float) a.getAnimatedValue();
        onTransformChanged();
        if (!notifyListener()) {
            view.requestRender();
        }
    }

    protected void saveThumbnail(Bitmap src, Uri sourceUri) {

        if (context != null && thumbnailEnabled) {

            try {
                // Downsized copy made through BitmapScaler with 200; the source bitmap stays with
                // the caller, and only the copy is recycled after it is written.
                Bitmap thumb = BitmapScaler.scale(src, 200);
                if (thumb != null) {
                    Logger.debug("OpenGLOverlay", "thumbW:" + thumb.getWidth() + " thumbH:" + thumb.getHeight());
                    File file = FileUtils.getFile("collage_photo_thumb_" + thumbCounter++ + ".jpg");
                    BitmapDecoder.saveBitmap(thumb, file.getAbsolutePath());
                    setCurrentImage(new BlurBackground(file.getAbsolutePath(), sourceUri));
                    thumb.recycle();
                }

            } catch (Exception e) {
                // Failures are printed and reported, never thrown, so a thumbnail error does not
                // stop the image load.
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }
    }

    @Override
    public void loadImage(int requiredWidth, int requiredHeight) {
        Uri sourceUri = getImageUri();
        int source = getImageType();
        Logger.debug("OpenGLOverlay", "load() requiredWidth:" + requiredWidth + " requiredHeight:" + requiredHeight);
        Logger.debug("OpenGLOverlay", "load() imageUri:" + sourceUri);
        if (sourceUri != null) {
            if (source == 0) {
                // Square decode bound: the larger required side, capped at Config.MAX_IMAGE_SIZE;
                // e.g. 1080x1920 asks for 1920 each way unless the cap is lower.
                int s = Math.min(Math.max(requiredHeight, requiredWidth), Config.MAX_IMAGE_SIZE);
                Bitmap src = BitmapDecoder.decode(sourceUri, s, s);
                setTexture(src);
                saveThumbnail(src, sourceUri);

            } else if (source == 3) {
                // Type 3 decodes nothing and only marks a texture as present; types other than 0
                // and 3 also skip decoding.
                hasTexture = true;
            }
            // For any type, the main id fills the first slot before the base class generates
            // textures; a null Uri skips all of this.
            textureIds[0] = mainTextureId;
            super.generateTexture();
        }
    }

    /**
     * Applies the bounds at once, without animation. Scale is raised first and the margins
     * recomputed, since the allowed translation depends on scale; e.g. centerX 0, marginX 50 and
     * translateX 80 ends at 50.
     */
    public void clampToBounds() {
        if (scale < minScale) {
            scale = minScale;
            onTransformChanged();
        }
        if (translateX < centerX - marginX) {
            translateX = centerX - marginX;
        } else if (translateX > centerX + marginX) {
            translateX = centerX + marginX;
        }
        if (translateY < centerY - marginY) {
            translateY = centerY - marginY;
        } else if (translateY > centerY + marginY) {
            translateY = centerY + marginY;
        }
    }

    /**
     * True means the listener takes over the redraw, so callers skip requestRender.
     */
    private synchronized boolean notifyListener() {
        if (listener != null) {
            listener.onZoomChanged();
            return true;
        }
        return false;
    }

    private void snapToBounds(GLSurfaceView view) {
        boolean outX, outY;
        outX = outY = false;
        float dX, dY;
        dX = dY = 0.f;
        // Start values are captured here for the animation lambda.
        float startX = translateX;
        float startY = translateY;
        if (translateX < centerX - marginX) {
            outX = true;
            dX = centerX - marginX - translateX;
        } else if (translateX > centerX + marginX) {
            outX = true;
            dX = centerX + marginX - translateX;
        }
        if (translateY < centerY - marginY) {
            outY = true;
            dY = centerY - marginY - translateY;
        } else if (translateY > centerY + marginY) {
            outY = true;
            dY = centerY + marginY - translateY;
        }
        if (outX || outY) {
            cancelAnimation();
            // duration grows with the distance to travel, capped at one second
            int duration = Math.min(1000, (int) (1000 * (Math.max(Math.abs(dX), Math.abs(dY)) / Math.max(getViewHeight(), getViewWidth()))) + 200);
            if (duration > 0) {
                animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(duration);
                animator.setInterpolator(new DecelerateInterpolator(2.5f));
                boolean moveX = outX;
                float diffX = dX, diffY = dY;
                boolean moveY = outY;
                animator.addUpdateListener((v) -> onPanAnimate(moveX, startX, diffX, moveY, startY, diffY, view, v));
                animator.start();
            }
        }

    }

    private void animateTo(GLSurfaceView view, float fromScale, float toScale, float fromX, float fromY, float toX, float toY) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.addUpdateListener((v) -> onResetAnimate(fromScale, toScale, fromX, toX, fromY, toY, view, v));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator, boolean b) {
                // Margins are refreshed once at the end, since onResetAnimate changes scale
                // without them.
                onTransformChanged();
            }
        });
        animator.start();
    }

    /**
     * Below minScale the scale animates back up and only then snaps the translation into the new
     * margins; otherwise the snap happens at once.
     */
    public void resetZoom(GLSurfaceView view) {
        if (scale < minScale) {
            cancelAnimation();
            animator = ValueAnimator.ofFloat(scale, minScale);
            animator.addUpdateListener((v) -> onZoomAnimate(view, v));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean b) {
                    snapToBounds(view);
                }
            });
            animator.start();
        } else {
            snapToBounds(view);
        }
    }

    public void toggleZoom(GLSurfaceView view) {
        switch (toggleState) {
            case 0:
                // Zooms to 1.5 times minScale at the current position; the next call returns to
                // minScale at the bounds center, and any other state does nothing.
                animateTo(view, scale, 1.5f * minScale, translateX, translateY, translateX, translateY);
                toggleState = 1;
                break;
            case 1:
                animateTo(view, scale, minScale, translateX, translateY, centerX, centerY);
                toggleState = 0;
                break;
        }
    }

    /**
     * Same value as getCurrentImage.
     */
    public BlurBackground getImage() {
        return getCurrentImage();
    }

    public BlurBackground getCurrentImage() {
        return currentImage;
    }

    public void setCurrentImage(BlurBackground currentImage) {
        this.currentImage = currentImage;
    }


    public synchronized void setListener(ZoomListener listener) {
        this.listener = listener;
    }

    abstract public interface ZoomListener {
        void onZoomChanged();
    }


    @Override
    public void release() {
        super.release();
        onTransformChanged();
    }

    @Override
    protected String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

}
