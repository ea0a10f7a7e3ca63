package app.overlay2;

import android.graphics.Bitmap;

import com.android.jni.YuvImage;

import cache.FrameCache;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import model.AudioClip;

import util.BitmapDecoder;
import util.BitmapScaler;

import app.render.PartRenderer;

/**
 * <h1>ImageDecodeTask</h1>
 * <p>
 * Decode a photo to YuvImage.
 */

public class ImageDecodeTask extends PartRenderer {

    private boolean drawn;
    private YuvImage decodedImage;

    public ImageDecodeTask(int index,
                    CountDownLatch latch,
                    FrameCache frameCache,
                    AudioClip clip,
                    int videoWidth,
                    int videoHeight,
                    float borderRadius) {
        super(index, latch, frameCache, clip, videoWidth, videoHeight, borderRadius);
    }

    @Override
    public void applyBlend(YuvImage baseImage) {
        if (ready) {
            if (blurEnabled) {
                super.applyBlend(baseImage);
            }
            if (blurEnabled) {
                YuvImage.resizeRect(decodedImage, scaledRect, yuvBuffer, destRect);
            } else {
                YuvImage.copyRect(decodedImage, scaledRect, yuvBuffer);
            }
        }
    }

    /**
     * For a photo only, so it will read only once.
     *
     * @throws IOException if the bitmap can't be decoded
     */
    @Override
    protected void onPrepare() throws IOException {
        // A photo is decoded once, at video size, then turned by its track's rotation.
        log.append(" readBitmap() ").append(uri.toString());

        //Decode the bitmap at the video size.
        Bitmap srcBitmap = BitmapDecoder.decode(uri, videoWidth, videoHeight);

        srcBitmap = BitmapScaler.rotate(srcBitmap, clipRotation);

        // Checked after both steps, because either the decode or the scale can yield null.
        if (srcBitmap == null) {
            throw new IOException("Bitmap is null");
        }

        imgWidth = srcBitmap.getWidth();
        imgHeight = srcBitmap.getHeight();
        decodedImage = YuvImage.createFromBitmap(srcBitmap);
        // The pixels now live in decodedImage, so the bitmap is recycled at once.
        srcBitmap.recycle();
        // The first renderFrame after a prepare always draws.
        drawn = false;
    }

    @Override
    protected void onStart() throws InterruptedException {
        // Keeps the worker alive, without decoding, until it is interrupted, e.g. by
        // future.cancel(true). The sleep then throws InterruptedException.
        if (ready) {
            //Suspend this thread
            while (!Thread.currentThread().isInterrupted()) {
                Thread.sleep(10000);
            }
        }
    }

    @Override
    public void renderFrame(long timeUs, YuvImage target) {
        // A still photo stays in the frame after one draw. It must be drawn again when blurred, or
        // when visible because the background was repainted.
        if (ready && (!drawn || blurEnabled || visible)) {
            //Draw once, unless blurred or visible.
            this.composite(yuvBuffer, target);
            drawn = true;
        }
    }

    @Override
    protected void release() {
        super.release();
        // Null when onPrepare never reached the decode.
        if (decodedImage != null) {
            decodedImage.release();
        }
    }

}
