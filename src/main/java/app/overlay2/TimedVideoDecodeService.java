/*
 * Renders the collage at an explicit time instead of in one continuous pass. decodeAll builds the
 * frame, blends the parts onto the background once, works out the total length, and renders time
 * zero. seekTo then renders the frame for any microsecond time. In mode 2 the parts play together
 * and the longest video sets the length. In mode 1 the video parts play one after another: only
 * the part whose span holds the time gets a local time. Every seekTo ends by drawing overlays and
 * notifying the listener. decodeAll must run before seekTo, because it creates frame and the
 * per-mode lists it reads.
 */
package app.overlay2;

import com.android.jni.YuvImage;

import app.collage3.CollageUtils;
import app.render.PartRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimedVideoDecodeService extends VideoDecodeService {
    /**
     * Microseconds. In mode 2 this is the longest video's length; in mode 1 it is the sum of all
     * video part lengths. getTotalDuration converts it to milliseconds.
     */
    private long totalDuration;
    private List<PartRenderer> videoTasks;
    /**
     * Every part, photos included, in compareTasks order. Mode 1 draws from this list so the
     * drawing order stays fixed.
     */
    private List<PartRenderer> sortedTasks;
    /**
     * End time in microseconds of each video part, in the same order as videoTasks, so index i
     * here matches videoTasks.get(i).
     */
    private long[] cumulativeDurations;
    private int frameCount;

    /**
     * @param listener FrameCallback
     */
    public TimedVideoDecodeService(FrameCallback listener) {
        super(listener);
    }

    private static int compareTasks(PartRenderer a, PartRenderer b) {
        return CollageUtils.compareRectPositionWithFlags(a.isBlurEnabled(), a.getPartRectF(), b.isBlurEnabled(), b.getPartRectF());
    }

    @Override
    public void decodeAll() throws InterruptedException {
        frame = YuvImage.create(videoWidth, videoHeight);
        drawFrame();

        //Blend images to bg image once.
        for (PartRenderer renderer : tasks) {
            // Done once per decode, before any frame is rendered.
            renderer.applyBlend(frame);
        }

        // 2: parts play together; 1: parts play one after another
        if (project.playMode == 2) {
            totalDuration = longestVideo.getDurationUs();
        } else if (project.playMode == 1) {
            this.videoTasks = new ArrayList<>();
            this.sortedTasks = new ArrayList<>();
            List<Long> durations = new ArrayList<>();
            for (PartRenderer renderer : tasks) {
                if (renderer instanceof VideoOverlayWorker) {
                    final long duration = ((VideoOverlayWorker) renderer).getDurationUs();
                    totalDuration += duration;
                    videoTasks.add(renderer);
                    durations.add(duration);
                }
                sortedTasks.add(renderer);
            }
            Collections.sort(sortedTasks, TimedVideoDecodeService::compareTasks);

            //后续用于seekTo的参数
            //求每个值递加的过程
            //例子如下：
            // video_duration[]: [10, 11, 12]
            // cumulativeDurations: [10, 21, 33]
            this.cumulativeDurations = new long[durations.size()];
            for (int i = 0; i < cumulativeDurations.length; i++) {
                long duration = durations.get(i);
                if (i == 0) {
                    cumulativeDurations[i] = duration;
                } else {
                    cumulativeDurations[i] = cumulativeDurations[i - 1] + duration;
                }
            }
        }

        // Whole frames over the total length. For example, frameRate 30 and totalDuration
        // 12,000,000 µs (12 s) give 360.
        this.frameCount = (int) (frameRate * (totalDuration * 1.0f / 1000000));
        //开始Seek到0时间帧
        seekTo(0L);
    }

    public long getTotalDuration() {
        return totalDuration / 1000;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void seekTo(long time) throws InterruptedException {

        // Fraction of the whole length, used for overlay timing. For example, time 6,000,000 of
        // 12,000,000 gives 0.5.
        final float timePercent = time * 1.0f / totalDuration;

        if (project.playMode == 2) {

            final boolean overlayChanged = updateOverlays(timePercent);
            // The background is redrawn whenever the visible overlay count changed, or whenever
            // overlays are present, because overlays were drawn over the previous frame.
            if (overlayChanged || hasOverlays) {
                drawFrame();
            }

            for (PartRenderer task : tasks) {
                task.setVisible(overlayChanged || hasOverlays);//跟随overlay的周期显示
            }
            //Move/zoom video frames.
            seekTasks(time, frame);

        } else if (project.playMode == 1) {

            int index = cumulativeDurations.length - 1;
            // Picks the first part whose cumulative end lies past time. With [10, 21, 33] and time
            // 15, index is 1 and localTime is 5. At or past 33, index stays at the last part, 2.
            for (int i = 0; i < cumulativeDurations.length; i++) {
                if (time < cumulativeDurations[i]) {
                    index = i;
                    break;
                }
            }

            if (index < videoTasks.size()) {
                //找到对应时间进行
                long localTime = time;
                if (index > 0) {
                    localTime = time - cumulativeDurations[index - 1];
                }

                PartRenderer current = videoTasks.get(index);

                final boolean overlayChanged = updateOverlays(timePercent);
                if (overlayChanged || hasOverlays) {
                    drawFrame();
                }

                //不要用videoTasks循环，因为这里面有image的Task
                for (PartRenderer task : sortedTasks) {
                    task.setVisible(overlayChanged || hasOverlays);//跟随overlay的周期显示
                    if (task != current) {
                        // Parts other than the current one get -1 instead of a time, but are still
                        // drawn in sort order.
                        task.renderFrame(-1, frame);
                    } else {
                        //Move/zoom video frames.
                        current.renderFrame(localTime, frame);
                    }
                }
            }
        }

        drawOverlays(frame, timePercent);

        // The seek time itself is passed as outTimeUs, not the total length.
        notifyListener(time, timePercent);
    }

}
