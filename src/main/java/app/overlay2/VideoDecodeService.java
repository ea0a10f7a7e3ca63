/*
 * Produces finished frames for a collage made of video parts, photo parts, a background and
 * overlays, and hands each one to a FrameCallback. Calls must come in order. setup reads the draft
 * and builds the overlays and the border cache. start sorts the parts, submits one renderer per
 * part to the executor, waits on the latch until all are ready, then runs prepareLayout to pick
 * the longest video and the frame rate. decodeAll then renders every frame in parallel mode (2) or
 * sequential mode (1), and release frees the images. The same frame object is rewritten and passed
 * to the listener on every step.
 */
package app.overlay2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;

import com.android.jni.YuvImage;

import cache.FrameCache;

import app.blur.BlurBackground;
import app.collage3.CollageUtils;
import app.render.PartRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import model.AudioClip;

import logging.Logger;

import draft.DraftData;

import util.BitmapDecoder;
import util.BitmapScaler;

import model.OverlayItem;

import reporting.ErrorReporter;

/**
 * <h1>VideoDecodeService</h1>
 * <p>
 * Works as a producer to collect video's frames, so decoding, blending, or other
 * operations are processed here.
 */
public class VideoDecodeService {

    //Usage: listener.onFrame(YuvImage, currTimeUs);
    public interface FrameCallback {
        /**
         * The decode loops pass the total length as outTimeUs, while
         * TimedVideoDecodeService.seekTo passes the seek time.
         */
        void onFrame(YuvImage image, long outTimeUs, float timePercent);
    }

    protected final static String TAG = "VideoDecodeService";
    private final StringBuilder log;

    /**
     * 渲染在画面上的一些元素，如贴图
     */
    private List<OverlayRenderer> overlays;
    /**
     * Number of overlays visible at the last updateOverlays call. A change in this count marks an
     * overlay change.
     */
    private int overlayCount;
    /**
     * 将要合成的视频源
     */
    protected List<PartRenderer> tasks;
    /**
     * One future per submitted part. cancelTasks interrupts the unfinished ones and empties the
     * list.
     */
    private List<Future<?>> futures;
    /**
     * 视频的边框，仅当layoutType为3时创建
     */
    private FrameCache frameCache;
    /**
     * 给每一个VP倒角
     */
    private Bitmap overlayMask;

    /**
     * 全局缓存，避免重复绘制，加快流程
     */
    private YuvImage cachedFrame;
    /**
     * Background
     */
    private int bgColor;

    protected int videoWidth;
    protected int videoHeight;

    /**
     * True when overlays exist and either still overlays are allowed or a GIF overlay is present.
     * When set, the background is redrawn every frame.
     */
    protected boolean hasOverlays;
    /**
     * The source yuv image used for compositing.
     */
    protected YuvImage frame;

    /**
     * Created in start with one count per part, unless resetLatch already made one.
     */
    private CountDownLatch latch;

    protected VideoOverlayWorker longestVideo;

    /**
     * Largest frame rate among the video parts.
     */
    protected double frameRate = 0;

    protected DraftData project;

    /**
     * @param listener FrameCallback
     */
    public VideoDecodeService(FrameCallback listener) {
        this.listener = listener;
        log = new StringBuilder();
        log.append("VideoDecodeService").append(":");
    }

    /**
     * cancel(true) interrupts running tasks. Clearing the list makes a second call do nothing.
     */
    private void cancelTasks() {
        if (futures != null && futures.size() > 0) {
            for (Future<?> future : futures) {
                if (!future.isDone()) {
                    future.cancel(true);
                }
            }
            futures.clear();
        }
    }

    /**
     * Runs only after every part has counted down the latch, because it reads each worker's
     * duration and frame rate.
     */
    private void prepareLayout() {
        int totalDurationMs = 0;
        this.longestVideo = null;
        double largestRate = 0;
        for (PartRenderer task : tasks) {
            if (task instanceof VideoOverlayWorker) {
                // The strict comparison keeps the first video among parts of equal length.
                if (longestVideo == null || ((VideoOverlayWorker) task).getDurationUs() > longestVideo.getDurationUs()) {
                    longestVideo = (VideoOverlayWorker) task;
                }
                if (largestRate == 0 || ((VideoOverlayWorker) task).getFrameRate() > largestRate) {
                    largestRate = ((VideoOverlayWorker) task).getFrameRate();
                }
                if (project.playMode == 1) {
                    // Sums milliseconds, e.g. 10 s + 5 s gives 15000, GifOverlay's played-time
                    // scale.
                    totalDurationMs += (int) (((VideoOverlayWorker) task).getDurationUs() / 1000);
                }
            }
        }
        if (longestVideo == null) {
            // A draft with only photo parts has no longest video, so it fails here.
            throw new RuntimeException("longestVps is null");
        }
        if (project.playMode == 2) {
            totalDurationMs = (int) (longestVideo.getDurationUs() / 1000);
        }
        // Falls back to 30 fps when no rate was found or the rate is NaN.
        frameRate = (largestRate == 0 || Double.isNaN(largestRate)) ? 30.0 : largestRate;
        longestVideo.stopLooping();

        Logger.log(TAG, " largestFrameRate:" + frameRate);

        //Roundel bitmap holder
        if (this.frameCache == null && project.borderRadius > 0) {
            overlayMask = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ALPHA_8);
            overlayMask.setHasAlpha(true);
            final Canvas canvas = new Canvas(overlayMask);
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(0);
            canvas.drawPaint(paint);

            for (PartRenderer renderer : tasks) {
                renderer.drawRoundedPart(canvas, paint, overlayMask);
            }
        }

        if (overlays != null) {
            for (OverlayRenderer overlay : overlays) {
                // GIF overlays get the total length in milliseconds so they can compare their
                // played time against progress.
                if (overlay instanceof GifOverlay) {
                    ((GifOverlay) overlay).setTotalDurationMs(totalDurationMs);
                }
            }
        }
    }

    private static int compareTasks(PartRenderer a, PartRenderer b) {
        return CollageUtils.compareRectPositionWithFlags(a.isBlurEnabled(), a.getPartRectF(), b.isBlurEnabled(), b.getPartRectF());
    }

    private void decodeByTime() throws InterruptedException {
        long mainDuration = longestVideo.getDurationUs();
        // The frame rate is truncated to an int before multiplying. For example, 29.97 fps becomes
        // 29, and a 10 s video gives 290.
        final int totalFrames = (int) ((double) (int) frameRate * (mainDuration * 1.0f / 1000000));
        Logger.log(TAG, "mainDuration:" + mainDuration + " totalFrames:" + totalFrames + " largestFrameRate:" + frameRate);

        // The bound is inclusive, so 291 frames are produced for that example, with timePercent
        // running from 0 to exactly 1.
        for (int frameNumber = 0; frameNumber <= totalFrames; frameNumber++) {
            //Cancel from futures
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            // Progress through the longest video, which in this mode is the whole output.
            float timePercent = frameNumber * 1.0f / totalFrames;
            final boolean overlayChanged = updateOverlays(timePercent);
            if (overlayChanged || hasOverlays) {
                drawFrame();
            }

            for (PartRenderer task : tasks) {
                task.setVisible(overlayChanged || hasOverlays);//跟随overlay的周期显示
            }
            //Move/zoom video frames.
            seekTasks((long) (timePercent * mainDuration), frame);

            drawOverlays(frame, timePercent);
            notifyListener(mainDuration, timePercent);
        }
    }

    private void decodeSequential() throws InterruptedException {
        // Renders every part at its first frame before the sequence starts, so parts that are not
        // yet playing already show content.
        seekTasks(0L, frame);

        long totalDuration = 0;
        List<PartRenderer> sortedTasks = new ArrayList<>();
        for (PartRenderer task : tasks) {
            if (task instanceof VideoOverlayWorker) {
                totalDuration += ((VideoOverlayWorker) task).getDurationUs();
            }
            sortedTasks.add(task);
        }
        Collections.sort(sortedTasks, VideoDecodeService::compareTasks);

        //Progress reached by the parts already decoded.
        float timeFrom = 0;
        int wholeFrameRate = (int) (frameRate);
        for (PartRenderer task : tasks) {
            if (task instanceof VideoOverlayWorker) {
                final double duration = ((VideoOverlayWorker) task).getDurationUs();
                // Uses the part's own length with the truncated rate. For example, 5 s at 30 fps
                // gives 150, and 151 frames are produced with the inclusive bound.
                final int totalFrames = (int) (wholeFrameRate * (duration * 1.0 / 1000000));
                final float currentDurationRatio = (float) (duration / totalDuration);

                for (int frameNumber = 0; frameNumber <= totalFrames; frameNumber++) {
                    //Interrupted code:
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }

                    final float fractionSrc = frameNumber * 1.0f / totalFrames;
                    // Maps the part's own progress into total progress. For example, fractionSrc
                    // 0.5 of the 5 s part gives 0.5 × 0.333 + 0.667 ≈ 0.833.
                    final float timePercent = fractionSrc * currentDurationRatio + timeFrom;

                    final boolean overlayChanged = updateOverlays(timePercent);
                    if (overlayChanged || hasOverlays) {
                        drawFrame();
                    }

                    for (PartRenderer renderer : sortedTasks) {
                        renderer.setVisible(overlayChanged || hasOverlays);//跟随overlay的周期显示
                        if (renderer != task) {
                            // Parts other than the current video are still drawn each frame, with
                            // -1 instead of a time.
                            renderer.renderFrame(-1, frame);
                        } else {
                            //Move/zoom video frames.
                            task.renderFrame((long) (fractionSrc * duration), frame);
                        }
                    }

                    drawOverlays(frame, timePercent);
                    notifyListener(totalDuration, timePercent);
                }
                // Only video parts advance the progress; photo parts take up no time in the
                // sequence.
                timeFrom += currentDurationRatio;
            }
        }

    }

    /**
     * Gives every part the same time and draws them in the tasks order, not the sorted order.
     */
    protected void seekTasks(long timeUs, YuvImage target) throws InterruptedException {
        for (PartRenderer task : tasks) {
            task.renderFrame(timeUs, target);
        }
    }

    public void stopTasks() {
        for (PartRenderer task : tasks) {
            task.cancel();
        }
    }

    public int getMaxFrame() {
        // Truncated frame rate plus one. For example, 29.97 gives 30.
        return (int) (frameRate) + 1;
    }

    public void setup(DraftData draft, Context context) {
        this.project = draft;
        this.videoWidth = draft.videoWidth;
        this.videoHeight = draft.videoHeight;
        Logger.log(TAG, "pVideoWidth:" + videoWidth + " pVideoHeight:" + videoHeight);
        // Fails before any state besides size and project is set when the draft has no parts.
        if (draft.videoParts == null || draft.videoParts.size() == 0) {
            throw new RuntimeException("There is no video or photo detected.");
        }
        log.append(" numOfParts:").append(draft.videoParts.size());

        //Solid color background.
        if (draft.bgType == 1) {
            bgColor = draft.bgValue;
        }

        final int layoutIndex = draft.layoutIndex;
        // The border cache exists only for collageType 3. When it exists, prepareLayout skips the
        // rounded mask.
        if (draft.collageType == 3) {
            this.frameCache = CollageUtils.createBorderedView(layoutIndex, videoWidth, videoHeight, draft.borderWidth, draft.borderRadius);
        }
        log.append(" layoutIndex:").append(layoutIndex)
                .append(" borderRadius:").append(draft.borderRadius);

        overlays = new ArrayList<>();
        overlayCount = 0;
        if (draft.stickers != null) {
            for (OverlayItem item : draft.stickers) {
                // Stickers and texts become plain renderers, and only gifs become GifOverlay. The
                // add order (stickers, texts, gifs) is the order drawOverlays draws them in.
                OverlayRenderer overlay = new OverlayRenderer(item);
                overlay.layout(videoWidth, videoHeight, context);
                overlays.add(overlay);
            }
        }
        if (draft.texts != null) {
            for (OverlayItem item : draft.texts) {
                OverlayRenderer overlay = new OverlayRenderer(item);
                overlay.layout(videoWidth, videoHeight, context);
                overlays.add(overlay);
            }
        }
        boolean hasGifOverlay = false;
        if (draft.gifs != null) {
            for (OverlayItem item : draft.gifs) {
                OverlayRenderer overlay = new GifOverlay(item);
                overlay.layout(videoWidth, videoHeight, context);
                overlays.add(overlay);
                hasGifOverlay = true;
            }
        }

        hasOverlays = overlays.size() > 0 && (draft.allowOverlayStill || hasGifOverlay);
        // Clears any earlier latch so start creates a fresh one sized to the parts.
        this.latch = null;

    }

    /**
     * Returns true only when the number of visible overlays differs from the previous call. For
     * example, if one overlay hides while another appears at the same progress, the count stays
     * the same and the result is false.
     */
    protected boolean updateOverlays(float percent) {
        if (overlays == null || overlays.isEmpty()) {
            return false;
        }

        int visibleCount = 0;
        for (OverlayRenderer overlay : overlays) {
            if (overlay.isVisibleAt(percent)) {
                visibleCount++;
            }
        }

        if (visibleCount != overlayCount) {
            Logger.log(TAG, "isOverlayChanged true");
            overlayCount = visibleCount;
            return true;
        }

        return false;
    }

    /**
     * Start all working threads.
     */
    public void start(ExecutorService executor) throws InterruptedException, TimeoutException {

        if (project.playMode == 2) {
            // Parts are sorted before renderers are built, so the renderer indexes follow this
            // order.
            Collections.sort(project.videoParts, AudioClip.SORT_PARALLEL);
        } else if (project.playMode == 1) {
            Collections.sort(project.videoParts, AudioClip.SORT_SEQUENTIAL);
        }

        final int clipCount = project.videoParts.size();
        // A latch from resetLatch holds one count more than the number of parts, and is kept here
        // instead of replaced.
        if (latch == null) latch = new CountDownLatch(clipCount);
        this.tasks = new ArrayList<>();

        // Part indexes start at 1.
        int currentIndex = 1;
        for (AudioClip clip : project.videoParts) {
            PartRenderer renderer =
                    clip.isVideo() ?
                            new VideoOverlayWorker(currentIndex, latch, frameCache, clip, project.playMode, videoWidth, videoHeight, project.borderRadius) :
                            new ImageDecodeTask(currentIndex, latch, frameCache, clip, videoWidth, videoHeight, project.borderRadius);
            currentIndex++;
            tasks.add(renderer);
        }

        futures = new ArrayList<>();
        for (PartRenderer task : tasks) {
            futures.add(executor.submit(task));
        }

        log.append(" pBgType:").append(project.bgType);
        log.append(" paramBGColor:").append(bgColor);
        log.append(" playMode:").append(project.playMode);

        Logger.log(TAG, "playMode:" + project.playMode);

        // Waits at most two minutes. On timeout, prepareLayout never runs and the caller gets a
        // TimeoutException.
        boolean done = latch.await(2, TimeUnit.MINUTES);
        if (!done) throw new TimeoutException("Wait too long to init.");
        Logger.log(TAG, "wait for all done.");

        this.prepareLayout();
    }

    public CountDownLatch resetLatch() {
        latch = new CountDownLatch(1 + project.videoParts.size());
        return latch;
    }

    public void releaseTasks() {
        if (tasks != null) {
            for (PartRenderer task : tasks) {
                // Only flushes each part's log. Part resources are freed elsewhere.
                task.flushLog();
            }
        }
    }

    private final FrameCallback listener;

    protected void notifyListener(long totalDuration, float timePercent) {
        if (listener != null) {
            listener.onFrame(frame, totalDuration, timePercent);
        }
    }

    /**
     * Fill the background.
     */
    protected void drawFrame() {
        // bgTypes 2 and 3 use an image background; every other type fills with bgColor.
        if (project.bgType == 2 || project.bgType == 3) {
            try {
                // When overlays force a redraw every frame, the background is copied from the
                // first decoded result instead of decoding the image again.
                if (hasOverlays && cachedFrame != null) {
                    YuvImage.copy(cachedFrame, frame);
                    return;
                }

                Bitmap bitmap = null;
                Rect rect = null;

                if (project.useUriDecode || project.bgType == 3) {
                    bitmap = BitmapScaler.loadBackground(videoWidth, videoHeight, project.bgPath, project.bgType == 3, log);
                } else {
                    Uri uri = Uri.parse(project.bgPath);
                    bitmap = BitmapDecoder.decode(uri, videoWidth, videoHeight);
                    // Gradient backgrounds are copied whole; other images are center-cropped to
                    // the video size.
                    if (!BlurBackground.isGradientPath(project.bgPath)) {
                        rect = CollageUtils.centerCropRect(bitmap, videoWidth, videoHeight);
                    }
                }

                if (bitmap != null) {
                    YuvImage image = YuvImage.createFromBitmap(bitmap);
                    if (rect == null) {
                        YuvImage.copyAll(image, frame);
                    } else {
                        YuvImage.copyRect(image, rect, frame);
                    }
                    image.release();
                }

                // The cache is filled only when overlays exist, since that is the only case that
                // redraws the background on every frame.
                if (hasOverlays && cachedFrame == null) {
                    //Cache the background for the following frames.
                    cachedFrame = frame.duplicate();
                }
            } catch (Exception e) {
                // On failure the error is reported and frame keeps whatever it held before.
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        } else {
            //Fill with color of R,G,B.
            frame.fillColor(bgColor);
        }
    }

    /**
     * Draw overlays onto the target image.
     *
     * @param target      The image
     * @param timePercent 按视频的进度算的 用于判断要显示的Gif位置
     */
    protected void drawOverlays(YuvImage target, float timePercent) {
        // Overlays are drawn in list order, so later ones are blended over earlier ones.
        for (OverlayRenderer overlay : overlays) {
            overlay.drawOn(target, timePercent);
        }
    }

    public void decodeAll() throws InterruptedException {
        // A new frame is created on every decodeAll call, and the parts are blended onto it once.
        frame = YuvImage.create(videoWidth, videoHeight);
        drawFrame();

        //Blend images to bg image once.
        for (PartRenderer renderer : tasks) {
            renderer.applyBlend(frame);
        }

        if (project.playMode == 2) {
            decodeByTime();
        } else if (project.playMode == 1) {
            decodeSequential();
        }

        // Stops any part threads still running once every frame has been delivered.
        cancelTasks();
    }

    /**
     * Release the mask, overlays, tasks and images.
     */
    public void release() {
        // Any Throwable is caught so that the remaining frees are skipped only after the failing
        // step, and the message is added to the log.
        try {
            if (overlayMask != null) {
                overlayMask.recycle();
            }
            if (overlays != null) {
                for (OverlayRenderer overlay : overlays) {
                    overlay.reset();
                }
            }

            cancelTasks();

            if (frame != null) {
                frame.release();
            }

            if (cachedFrame != null) {
                cachedFrame.release();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            log.append("release()");
            log.append(e.getMessage());
        }
    }

}
