package app.overlay2;

import android.graphics.Bitmap;

import com.android.jni.FrameBitmapGrabber;
import com.android.jni.MediaKind;
import com.android.jni.YuvImage;

import java.io.FileNotFoundException;

import logging.Logger;

import model.OverlayItem;

/**
 * <h1>GifOverlayService</h1>
 * <p>
 * 逐帧读取动图，并将帧混合到画面上
 */
public final class GifOverlay extends OverlayRenderer {
    /**
     * Reads an animated image frame by frame and blends the current frame onto each video frame.
     */
    private static final String TAG = "GifOverlayService";

    private FrameBitmapGrabber frameGrabber;
    private Bitmap maskBitmap;
    private YuvImage itemImage;

    private int loopOffsetMs;
    private int totalDurationMs;

    /**
     * @param item overlay item
     */
    public GifOverlay(OverlayItem item) {
        super(item);
    }

    /**
     * @param timePercent 当前播放进度(0到1)
     */
    @Override
    public void drawOn(YuvImage target, float timePercent) {
        if (isVisibleAt(timePercent)) {
            // Same millisecond scale as totalDurationMs, which prepareLayout derives from
            // microsecond durations / 1000. Earlier loops are included through loopOffsetMs.
            final int playedMs = loopOffsetMs + (int) (frameGrabber.getPosition() / 1000);
            try {
                // A new frame is read only while the animation is not ahead of playback; otherwise
                // the last frame is blended again. Example: totalDurationMs 10000 at timePercent 0.5
                // advances only while playedMs <= 5000.
                if (playedMs <= timePercent * totalDurationMs) {
                    Bitmap bitmap = frameGrabber.nextBitmap();
                    if (bitmap == null) {
                        //读到末尾，从头重读
                        frameGrabber.seek(0L);
                        // Adds one full loop, so playedMs keeps rising instead of falling back
                        // to zero.
                        loopOffsetMs += (int) (frameGrabber.getDurationUs() / 1000);
                        bitmap = frameGrabber.nextBitmap();
                    }

                    itemImage.fromBitmap(bitmap);
                    YuvImage.companion.extractAlpha(bitmap, maskBitmap);
                }
                YuvImage.companion.blend(itemImage, getSrcLeft(), getSrcTop(), target, getDstRect().left, getDstRect().top, maskBitmap, getSrcLeft(), getSrcTop());
            } catch (Exception e) {
                setFailed(true);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void prepareMask(int width) throws FileNotFoundException {

        Logger.log(TAG, "loadImages() " + getImageUri().getPath());
        frameGrabber = new FrameBitmapGrabber();
        Logger.log(TAG, "loadImages() ---");
        frameGrabber.open(getImageUri(), MediaKind.VIDEO);

        int vw = frameGrabber.getVideoWidth();
        int vh = frameGrabber.getVideoHeight();
        // Scales the width to width * widthRatio, and the height keeps the aspect ratio.
        float scale = width * getWidthRatio() / vw;
        // Rounded down to even sizes, e.g. 101.7 -> 101 -> 100.
        int gifw = (int) (vw * scale) / 2 * 2;
        int gifh = (int) (vh * scale) / 2 * 2;

        itemImage = YuvImage.companion.create(gifw, gifh);
        maskBitmap = Bitmap.createBitmap(itemImage.getWidth(), itemImage.getHeight(), Bitmap.Config.ALPHA_8);

        frameGrabber.allocateBitmap(gifw, gifh);
    }

    @Override
    public void reset() {
        // Frees what prepareMask allocated, so it expects prepareMask to have run.
        itemImage.release();

        maskBitmap.recycle();

        this.frameGrabber.release();
        loopOffsetMs = 0;
    }

    public void setTotalDurationMs(int totalDurationMs) {
        this.totalDurationMs = totalDurationMs;
    }
}
