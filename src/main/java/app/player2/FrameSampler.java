package app.player2;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Looper;

import com.android.jni.YuvImage;

import app.audio.AudioPlayer;
import app.collage2.PreviewFragment;
import app.media2.AudioTrackInfo;
import app.overlay2.TimedVideoDecodeService;
import app.overlay2.VideoDecodeService;
import app.overlay3.OverlayControls;

import app.StringRes;

import app.prefs.Preferences;

import logging.Logger;

import draft.DraftData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FrameSampler implements Runnable, VideoDecodeService.FrameCallback {

    private final Activity activity;
    private final AudioPlayer controller;

    private TimedVideoDecodeService extractor;
    private final DraftData params;
    private CountDownTimer timer;

    private volatile boolean stopped = false;

    private FrameListener frameListener;

    private final List<Object> playlist;
    private final PreviewFragment.PreviewConfig config;

    private Looper looper;
    private volatile boolean released;
    private volatile boolean showPreview;

    private volatile String previewMessage;

    public FrameSampler(Activity activity, PreviewFragment.PreviewConfig config) {
        this.activity = activity;
        this.config = config;
        this.controller = config.audioPlayer;
        this.params = config.draft;
        this.playlist = new ArrayList<>();

    }

    private void setupPreview() {
        List<OverlayControls> audioItems = config.cells;
        AudioTrackInfo videoAudio = config.music;
        List<Object> mediaToPreview = new ArrayList<>();
        if (audioItems != null && audioItems.size() > 0) {
            mediaToPreview.addAll(audioItems);
        }

        if (videoAudio != null && videoAudio.hasAudio) {
            mediaToPreview.add(videoAudio);
        }

        if (mediaToPreview.size() > 0) {
            // The message is shown only until markPreviewShown stores the key. showPreview decides
            // whether run waits for endPreviewWait.
            showPreview = !Preferences.getInstance().getBoolean("PREVIEW_MESSAGE_SHOWN_KEY", false);
            if (showPreview) {
                previewMessage = activity.getString(StringRes.preview_message);
            }
            released = false;
        }
    }

    private void onFramesReady() {
        if (controller != null) {
            controller.playWhenReady();
        }
    }

    @Override
    public void onFrame(YuvImage frame, long outTimeUs, float timePercent) {
        if (stopped) {
            return;
        }
        // Read once into a local, so stop() nulling the field between the check and the call cannot
        // cause a null dereference.
        FrameListener listener = frameListener;
        if (listener != null) {
            listener.onFrame(frame, timePercent);
        }
    }

    /**
     * looper is null until run reaches Looper.prepare. A destroy call before that only sets
     * stopped, which run checks after its waits; endPreviewWait ends the wait for the notice.
     */
    public void destroy() {
        Logger.debug("FFPlayerManager", "destroy()");

        if (looper != null) {
            looper.quit();
        }
        frameListener = null;
        stopped = true;
        endPreviewWait();
    }

    public String getPreviewMessage() {
        return previewMessage;
    }

    public void endPreviewWait() {
        synchronized (this) {
            released = true;
            notifyAll();
        }
    }

    /**
     * Must run before run, which reads params.videoParts and this.playlist. controller is used here
     * without a null check.
     */
    public void setAlignedSize(int width, int height) throws Exception {
        if (params == null) {
            throw new Exception("params == null");
        }
        // Align both dimensions down to a multiple of 16
        params.videoWidth = width / 16 * 16;
        // Integer division truncates, so a width of 1080 becomes 1072 and 1920 stays 1920.
        params.videoHeight = height / 16 * 16;

        playlist.clear();
        playlist.addAll(config.playlist);

        controller.playList(playlist, params.playMode, params.fadeIn, params.fadeOut);
        setupPreview();

        Logger.debug("FFPlayerManager", "init() done");
    }

    public boolean needsPreview() {
        return showPreview;
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    public void markPreviewShown() {
        Preferences.getInstance().putBoolean("PREVIEW_MESSAGE_SHOWN_KEY", true);
    }

    /**
     * endPreviewWait is needed only when showPreview is set, because only then can run be waiting on
     * released.
     */
    public void stop() {
        Logger.debug("FFPlayerManager", "stop()");
        frameListener = null;
        stopped = true;
        if (controller != null) {
            controller.signalStop();
        }
        if (showPreview) {
            endPreviewWait();
        }
    }

    @Override
    public void run() {

        if (params.videoParts == null || params.videoParts.size() == 0) {
            return;
        }
        ExecutorService executor = Executors.newCachedThreadPool();
        try {
            extractor = new TimedVideoDecodeService(this);

            extractor.setup(params, activity);
            extractor.start(executor);
            extractor.decodeAll();

            long durationMs = extractor.getTotalDuration();
            int streamFrames = extractor.getFrameCount();
            // Cap sampling at 30 frames per second: 2,500 ms gives 75 frames, 500 ms gives 15.
            int maxFrames = (int) (durationMs * 30 / 1000);
            Logger.debug("FFPlayerManager", "totalFrames:" + streamFrames + " maxFrames:" + maxFrames);
            // At least one: a clip under 34 ms (a frame at 60 fps) caps at 0, and its one tick then
            // takes the whole duration. Example: 10,000 ms with 300 frames gives a 33 ms tick.
            int sampleFrames = Math.max(1, Math.min(streamFrames, maxFrames));
            final long interval = durationMs / sampleFrames;
            Logger.debug("FFPlayerManager", "durationMs:" + durationMs);
            Logger.debug("FFPlayerManager", "interval:" + interval);

            // The CountDownTimer below posts its ticks to the looper of the thread that creates
            // it, so this thread needs its own looper. Looper.loop then blocks until onFinish, a
            // tick after stop, or destroy quits it.
            Looper.prepare();
            looper = Looper.myLooper();

            // Blocks until endPreviewWait sets released. The 500 ms timeout makes the loop recheck the
            // flag even if no notify arrives.
            if (showPreview) {
                synchronized (this) {
                    while (!released) {
                        wait(500);
                    }
                }
                Logger.debug("FFPlayerManager", "Out of synchronized");
            }
            // stop or destroy may have run during the wait; both call endPreviewWait, which is what
            // ended the wait.
            if (stopped) {
                return;
            }
            if (controller.isPreparing()) {
                synchronized (this) {
                    while (controller.isPreparing()) {
                        wait(500);
                    }
                }
            }

            // playlist is the field filled by setAlignedSize.
            // onFramesReady touches the controller, so it runs on the UI thread.
            if (this.playlist.size() > 0) {
                activity.runOnUiThread(() -> onFramesReady());
            }

            if (stopped) {
                return;
            }

            timer = new CountDownTimer(durationMs, interval) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (stopped) {
                        Logger.debug("FFPlayerManager", "isStop");
                        timer.cancel();
                        // A cancelled timer calls no onFinish, so the tick quits the looper.
                        Looper.myLooper().quit();
                        return;
                    }

                    long controllerPosition = controller.getPositionMicros();
                    // A controller position of -1 falls back to the elapsed timer time. Example:
                    // durationMs 10,000 with 7,000 left gives 3,000 ms, which is 3,000,000 µs.
                    long timeMicros = controllerPosition == -1L ? (durationMs - millisUntilFinished) * 1000L : controllerPosition;

                    try {
                        extractor.seekTo(timeMicros);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    Logger.debug("FFPlayerManager", "onFinish()");
                    // onFinish runs on this thread, so quitting its looper lets Looper.loop return
                    // and the finally block release the extractor.
                    if (Looper.myLooper() != null) {
                        Looper.myLooper().quit();
                    }
                }
            }.start();

            Looper.loop();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            Logger.debug("FFPlayerManager", "finally");
            extractor.release();
            executor.shutdownNow();
        }
    }

    public interface FrameListener {
        void onFrame(YuvImage frame, float percentage);
    }

}
