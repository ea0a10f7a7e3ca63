/*
 * Prepares one clip's share of a composed video frame and merges decoded YUV images into the
 * output. run() calls prepare(), which turns the clip's fractional rectangles into pixel rects
 * over the videoWidth x videoHeight frame, allocates a working YuvImage and, when a MaskRenderer
 * is given, builds an alpha mask. run() then counts down the shared latch whether or not preparing
 * worked, and hands over to the subclass through onStart(). composite() and applyBlend() work on
 * what prepare() set up, and release() in run()'s finally frees the buffer and any mask this class
 * created.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.android.jni.YuvImage;

import cache.FrameCache;
import mask.MaskRenderer;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import model.AudioClip;

import logging.Logger;
import reporting.ErrorReporter;

/**
 * Subclasses supply renderFrame and may hook onPrepare, onStart and onFinish; ready becomes true
 * only as the last step of prepare(), once every rect and the buffer exist.
 */
public abstract class PartRenderer  implements Runnable {
    protected YuvImage yuvBuffer;
    protected Rect destRect;
    protected float imgWidth;
    protected float imgHeight;
    protected Rect scaledRect;
    protected final Uri uri;
    private final float borderRadius;

    protected final int videoWidth;
    protected final int videoHeight;
    private final RectF partRectF;
    private final RectF blendRectF;
    private final RectF imageRectF;

    /**
     * Each run() counts this down once, so threads waiting on it learn that this part has finished
     * preparing, successfully or not.
     */
    private final CountDownLatch latch;
    /**
     * Pixel rect of the clip in the output frame; stays null when prepare() returns early for a
     * null uri.
     */
    protected volatile Rect partRect;
    protected Rect blendRect;
    /**
     * The FrameCache argument cast to MaskRenderer; when null, initMask builds no mask and
     * drawRoundedPart can supply one instead.
     */
    private final MaskRenderer drawer;
    protected final boolean blurEnabled;
    /**
     * Either the full-frame ALPHA_8 mask made by initMask or the bitmap handed to drawRoundedPart;
     * release() recycles only the first kind, so a bitmap passed in stays the caller's.
     */
    private Bitmap maskBitmap;

    /** The turn the draft gives the clip, in degrees. */
    protected final int clipRotation;
    protected final int videoIndex;
    protected boolean visible;
    protected boolean ready;
    protected String tag = "PartService";
    /**
     * Set by cancel(); its only effect is to keep a failure from being sent to
     * ErrorReporter.report.
     */
    private volatile boolean cancelled;
    protected final StringBuilder log = new StringBuilder();

    public PartRenderer(
            int index,
            CountDownLatch latch,
            FrameCache drawer,
            AudioClip clip,
            int videoWidth,
            int videoHeight,
            float borderRadius
    ) {
        // Gives each renderer its own log tag, e.g. index 3 gives PartService3.
        this.tag += index;
        this.latch = latch;
        this.drawer = (MaskRenderer) drawer;
        this.borderRadius = borderRadius;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.partRectF = clip.getPartRect();
        this.blendRectF = clip.getBlendRect();
        this.imageRectF = clip.getImageRect();

        this.uri = clip.getUri();
        this.blurEnabled = clip.isBlurEnabled();
        this.clipRotation = clip.getRotationDegrees();
        this.videoIndex = clip.getVideoIndex();
        this.cancelled = false;
    }

    private void initMask() {
        Logger.debug(tag, "initMask() videoIndex:" + videoIndex + " borderRadius:" + borderRadius);
        log.append(" initMask");
        // No mask when blur is on or no drawer was given; composite() then copies instead of
        // blending.
        if (!blurEnabled && drawer != null) {
            maskBitmap = Bitmap.createBitmap(this.videoWidth, this.videoHeight, Bitmap.Config.ALPHA_8);
            maskBitmap.setHasAlpha(true);
            Canvas canvas = new Canvas(maskBitmap);
            float padding = drawer.getPaddingRatio();
            // Shrinks the mask about its centre. With padding 0.1 on 1000x800, the content is
            // offset by 50,40 and scaled to 0.9, which leaves a 50/40 px margin on each side.
            canvas.translate(videoWidth * padding / 2f, videoHeight * padding / 2f);
            canvas.scale(1f - padding, 1f - padding);
            // The lock is on the class, so drawMask calls are serialised across every PartRenderer
            // instance, not only this one.
            synchronized (PartRenderer.class) {
                drawer.drawMask(canvas, videoIndex);
            }
        }
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Maps the fractional imageRectF onto imgWidth x imgHeight, truncating each edge:
     * 0.25,0,0.75,1 on 1920x1080 gives 480,0,1440,1080. This class never assigns imgWidth or
     * imgHeight, so they are 0 unless a subclass sets them before prepare() gets here.
     */
    protected void scaleImageRect() {
        int sX = (int) (imageRectF.left * imgWidth);
        int sY = (int) (imageRectF.top * imgHeight);
        int right = (int) (imageRectF.right * imgWidth);
        int bottom = (int) (imageRectF.bottom * imgHeight);
        Logger.debug(tag, "sX:" + sX + " sY:" + sY + " right:" + right + " bottom:" + bottom);
        this.scaledRect = new Rect(sX, sY, right, bottom);
    }

    /**
     * With a mask, blends the decoded image into dest at partRect's top-left, reading the
     * full-frame mask at the same offset; without one, copies into blendRect when blurring, else
     * partRect. A null decoded image leaves dest untouched.
     */
    protected void composite(YuvImage decoded, YuvImage dest) {
        if (decoded != null) {
            if (maskBitmap != null) {
                YuvImage.blendImages(decoded, 0, 0, dest, partRect.left, partRect.top, maskBitmap, partRect.left, partRect.top);
            } else {
                YuvImage.copyAt(decoded, dest, blurEnabled ? blendRect : partRect);
            }
        }
    }

    public RectF getPartRectF() {
        return partRectF;
    }

    protected void prepare() throws IOException, InterruptedException {
        log.append(this.tag).append(":");
        // Returning here leaves ready false, so applyBlend and drawRoundedPart do nothing for this
        // part.
        if (this.uri == null) {
            return;
        }
        // The InterruptedException reaches run(), which logs it without flushing or reporting.
        if (Thread.currentThread().isInterrupted())
            throw new InterruptedException();
        onPrepare();

        // Fractions become pixels by truncation: 0.1 to 0.5 across 1000 px gives 100 to 500.
        int ltX = (int)(this.videoWidth * partRectF.left);
        int ltY = (int)(this.videoHeight * partRectF.top);
        int rbX = (int)(this.videoWidth * partRectF.right);
        int rbY = (int)(this.videoHeight * partRectF.bottom);

        // even sizes
        if ((rbX - ltX) % 2 != 0) {
            // An odd width grows one pixel to the left, or to the right when already at the left
            // edge: 0..333 becomes 0..334. A rect spanning the whole of an odd-sized frame stays
            // odd.
            if (ltX > 0) {
                ltX--;
            } else {
                if (rbX < videoWidth) {
                    rbX++;
                }
            }
        }
        if ((rbY - ltY) % 2 != 0) {
            if (ltY > 0) {
                ltY--;
            } else {
                if (rbY < videoHeight) {
                    rbY++;
                }
            }
        }
        partRect = new Rect(ltX, ltY, rbX, rbY);
        Logger.debug(tag, "dX:" + ltX + " dY:" + ltY + " dRight:" + rbX + " dBottom:" + rbY);

        this.destRect = new Rect();
        // With blur, the buffer covers the larger blend rect and destRect centres the part in it:
        // a 600x400 blend around a 400x300 part gives destRect 100,50,500,350.
        if (blurEnabled) {
            int ltBX = (int)(this.videoWidth * blendRectF.left);
            int ltBY = (int)(this.videoHeight * blendRectF.top);
            int rbBX = (int)(this.videoWidth * blendRectF.right);
            int rbBY = (int)(this.videoHeight * blendRectF.bottom);
            // The blend rect is evened by the same rule as partRect, height first.
            if ((rbBY - ltBY) % 2 != 0) {
                if (ltBY > 0) {
                    ltBY--;
                } else {
                    if (rbBY < videoHeight) {
                        rbBY++;
                    }
                }
            }

            if ((rbBX - ltBX) % 2 != 0) {
                if (ltBX > 0) {
                    ltBX--;
                } else {
                    if (rbBX < videoWidth) {
                        rbBX++;
                    }
                }
            }

            blendRect = new Rect(ltBX, ltBY, rbBX, rbBY);
            Logger.debug(tag, "bdX:" + ltBX + " bdY:" + ltBY + " bdRight:" + rbBX + " bdBottom:" + rbBY);

            yuvBuffer = YuvImage.create(blendRect.width(), blendRect.height());
            this.destRect.left = (blendRect.width() - partRect.width()) / 2;
            this.destRect.top = (blendRect.height() - partRect.height()) / 2;
            this.destRect.right = this.destRect.left + partRect.width();
            this.destRect.bottom = this.destRect.top + partRect.height();

        } else {
            yuvBuffer = YuvImage.create(partRect.width(), partRect.height());
            this.destRect = new Rect(0, 0, yuvBuffer.getWidth(), yuvBuffer.getHeight());
        }
        scaleImageRect();
        // Runs before ready is set, so an exception from the mask drawer leaves ready false.
        initMask();
        ready = true;
    }

    /**
     * Guarded by ready and blurEnabled because blendRect and yuvBuffer exist only after a
     * prepare() with blur on.
     */
    public void applyBlend(YuvImage dest) {
        if (ready && blurEnabled) {
            YuvImage.copyRect(dest, blendRect, yuvBuffer);
        }
    }

    /**
     * Only for a prepared part with no blur, no drawer and positive borderRadius; the corner
     * radius is borderRadius times videoWidth, e.g. 0.02 on 1080 px gives 21.6 px.
     */
    public void drawRoundedPart(Canvas canvas, Paint paint, Bitmap mask) {
        if (ready && !blurEnabled && drawer == null && borderRadius > 0 && partRect != null) {
            float radius = videoWidth * borderRadius;
            RectF partRectF = new RectF();
            partRectF.left = partRect.left;
            partRectF.top = partRect.top;
            partRectF.right = partRect.left + partRect.width();
            partRectF.bottom = partRect.top + partRect.height();
            Logger.debug(tag, "videoWidth:" + videoWidth + " videoHeight:" + videoHeight + " radius:" + radius + " partRectF:" + partRectF.toShortString());
            paint.setAlpha(0xFF);
            canvas.drawRoundRect(partRectF, radius, radius, paint);
            // the given bitmap becomes the mask used by composite()
            maskBitmap = mask;
        }
    }

    protected void onPrepare() throws IOException {
    }

    public boolean isBlurEnabled() {
        return blurEnabled;
    }

    protected void onStart() throws InterruptedException {
    }

    public abstract void renderFrame(long frameTime, YuvImage yuv) throws InterruptedException;

    /**
     * run() calls this only on its failure path, sending the accumulated log with imageRectF to
     * ErrorReporter.log.
     */
    public void flushLog() {
        if (log != null) {
            log.append(" imageRectF:").append(imageRectF.toString());
            ErrorReporter.log(log.toString());
        }
    }

    protected void release() {
        Logger.debug(tag, "release()");

        // Recycles only a mask made by initMask; one set through drawRoundedPart is left alone.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            if (!blurEnabled && drawer != null) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
        }

        if (yuvBuffer != null) {
            yuvBuffer.release();
            yuvBuffer = null;
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    protected synchronized void onFinish() throws InterruptedException {
    }

    @Override
    public void run() {
        try {
            try {
                // Being in the finally, the countDown happens even when prepare throws or is
                // interrupted.
                prepare();
                log.append(" initOK:").append(ready);
                log.append(" imgWidth:").append(imgWidth);
                log.append(" imgHeight:").append(imgHeight);
            } finally {
                // always release waiting threads, even when preparing failed
                log.append(" countDown");
                latch.countDown();
            }

            onStart();
        } catch (InterruptedException e) {
            Logger.log(e.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.debug(tag, "[E]" + e.getMessage());

            try {
                onFinish();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            log.append(e.getMessage());
            flushLog();
            if (!cancelled) {
                ErrorReporter.report(e);
            }
        } finally {
            // An exception while releasing is printed rather than propagated.
            try {
                release();
                log.append(" done");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
