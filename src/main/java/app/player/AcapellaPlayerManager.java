/*
 * Plays one audio or video file from a start offset inside an activity. Audio-only playback runs
 * on AudioPlayer and shows the visualizer view. For video, the sound still plays through
 * AudioPlayer, while a worker thread (run) decodes frames with FrameYuvGrabber and draws the ones
 * nearest the audio position on the SurfaceView. Calls go prepare, then play, then release.
 * VideoLayoutListener sizes the surface and registers this object as its callback, and the UI
 * thread and the worker share stopped, started and looper.
 */
package app.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.android.jni.FrameYuvGrabber;
import com.android.jni.MediaKind;
import com.android.jni.YuvImage;

import java.io.FileNotFoundException;

import app.audio.AudioPlayer;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;
import reporting.ErrorReporter;
import logging.Logger;
import app.media2.AudioTrackInfo;
import app.video.AppResources;
import visualizer.VisualizerView;

public final class AcapellaPlayerManager implements SurfaceHolder.Callback , Runnable {
    static {
        new Companion(null);
    }

    private final Activity activity;
    private boolean isPrepared;
    private CountDownTimer countDownTimer;
    private boolean isVideo;
    private AudioTrackInfo audioModel;
    private Bitmap frameBitmap;
    private FrameYuvGrabber frameGrabber;
    private final  AudioPlayer controller;
    /**
     * Written by release() on the UI thread and read by the worker's timer ticks, hence volatile.
     */
    private volatile boolean stopped;
    private boolean started;
    /**
     * Treated as microseconds: it becomes the audio startTimeUs and the grabber's seek target, and
     * it is subtracted from grabber positions.
     */
    private long startOffset;
    private VisualizerView visualizer;
    private int surfaceWidth;
    private int surfaceHeight;
    private SurfaceView videoSv;
    private SurfaceHolder surfaceHolder;
    /**
     * Looper of the worker thread; it stays null until run() has prepared it, and release() quits
     * it to end video playback.
     */
    private Looper looper;

    public AcapellaPlayerManager(Activity activity) {
        super();
        this.activity = activity;
        this.controller = new AudioPlayer();
    }

    public final boolean isPrepared() {
        return this.isPrepared;
    }

    public final boolean isVideoPrepared() {
        return this.isPrepared && this.isVideo;
    }

    /**
     * With a null audioPath, the method only shows the visualizer and leaves isPrepared false.
     * Otherwise the path is parsed as a Uri and handed to AudioPlayer. For video, the grabber is
     * also opened at that Uri and seeked to startOffset, and sizing waits until the video layout
     * has been measured.
     */
    public final void prepare(String audioPath, long startOffset, boolean isVideo) throws FileNotFoundException {
        this.isVideo = isVideo;
        this.visualizer = this.activity.findViewById(AppResources.music_bv);
        this.videoSv = this.activity.findViewById(AppResources.video_sv);
        ViewGroup videoLayout = this.activity.findViewById(AppResources.video_layout);
        if (audioPath != null) {
            Uri uri = Uri.parse(audioPath);
            this.startOffset = startOffset;
            this.audioModel = new AudioTrackInfo();
            this.audioModel.uri = uri;
            this.audioModel.startTimeUs = startOffset;
            this.audioModel.endTimeUs = -1L;
            this.audioModel.volume = 1.0F;
            if (isVideo) {
                videoLayout.setVisibility(View.VISIBLE);
                this.surfaceHolder = this.videoSv.getHolder();
                this.controller.play(this.audioModel, false, false);
                this.frameGrabber = new FrameYuvGrabber();
                this.frameGrabber.open(uri, MediaKind.VIDEO);
                this.frameGrabber.configureOutput(this.frameGrabber.getRotation(), 0, 0,
                        this.frameGrabber.getVideoWidth(), this.frameGrabber.getVideoHeight());
                this.frameGrabber.seek(startOffset);
                int rotate = (int) this.frameGrabber.getRotation();
                Logger.log("AcapellaPlayerManager", "video: " + this.frameGrabber);
                // Width over height as displayed, after applying the rotation
                float videoRatio = rotate != 90 && rotate != 270
                        ? 1.0F * this.frameGrabber.getVideoWidth() / this.frameGrabber.getVideoHeight()
                        : 1.0F * this.frameGrabber.getVideoHeight() / this.frameGrabber.getVideoWidth();
                // Example: 1920x1080 rotated by 90 gives 1080/1920 = 0.5625, a portrait ratio.
                videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new VideoLayoutListener(videoLayout, videoRatio, this));
                this.isPrepared = true;
            } else {
                this.visualizer.setVisibility(View.VISIBLE);
                this.controller.play(this.audioModel, false, false);
                this.isPrepared = true;
            }
        }

        if (!this.isPrepared) {
            this.visualizer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does nothing unless prepared. For audio only, playback starts only when renderVisualizer is
     * true, after the visualizer is attached to a positive audio session id. For video, false
     * mutes the sound by pushing volume 0 to the player. started is set before the worker starts,
     * so surfaceChanged stops drawing and release() leaves the grabber to the worker.
     */
    public final void play(boolean renderVisualizer) {
        if (this.isPrepared) {
            if (!this.isVideo) {
                if (renderVisualizer) {
                    int sessionId = this.controller.getAudioSessionId();
                    if (sessionId > 0) {
                        this.visualizer.setAudioSessionId(sessionId);
                    }

                    this.controller.playWhenReady();
                }
            } else {
                if (!renderVisualizer) {
                    this.audioModel.volume = 0.0F;
                    this.controller.updateVolumes(CollectionsKt.listOf(new AudioTrackInfo[]{this.audioModel}));
                }

                this.started = true;
                (new Thread(this)).start();
            }
        }
    }

    public final void release() {
        // The player is stopped only if it is still playing, and it is released in both modes.
        if (this.isPrepared) {
            if (this.controller.isPlaying()) {
                this.controller.signalStop();
            }

            this.controller.release();
            if (this.isVideo) {
                // stopped is set before the looper quits, so a pending tick cancels the timer
                // instead of drawing. A worker with no looper yet quits at its first tick; when
                // never played, no worker releases the grabber, so it is released here.
                this.stopped = true;
                if (this.looper != null) {
                    this.looper.quit();
                } else if (!this.started) {
                    this.frameGrabber.release();
                }
            }

        }
    }

    /**
     * The bitmap is created once, sized from the first image, and reused for every later frame.
     * The image is converted even when lockCanvas returns null, but it is drawn only onto an
     * available canvas, stretched over the size last reported by surfaceChanged.
     */
    private final void renderFrame(YuvImage yuvImage) {
        if (yuvImage != null) {
            Canvas canvas = this.surfaceHolder.lockCanvas();
            if (this.frameBitmap == null) {
                Logger.log("AcapellaPlayerManager", "yuvImage width: " + yuvImage.getWidth() + " height:" + yuvImage.getHeight());
                this.frameBitmap = Bitmap.createBitmap(yuvImage.getWidth(), yuvImage.getHeight(), Bitmap.Config.ARGB_8888);
            }

            yuvImage.fillBitmap(this.frameBitmap);
            if (canvas != null) {
                canvas.drawBitmap(this.frameBitmap, null, new Rect(0, 0, this.surfaceWidth, this.surfaceHeight), null);
                this.surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

    }

    /**
     * These static accessors let the timer callbacks and VideoLayoutListener read private state.
     */
    public static final boolean isStopped(AcapellaPlayerManager manager) {
        return manager.stopped;
    }

    /**
     * Runs on the worker thread started by play(). Looper.prepare must come before the
     * CountDownTimer is built, because the timer posts its ticks to the looper of the thread that
     * creates it; Looper.loop then runs those ticks here. Example: 25 fps gives a 40 ms tick and a
     * 40,000 µs interval, and an unknown rate of 0 gives 33.33 ms, cast to a 33 ms tick.
     */
    @Override
    public void run() {
        this.controller.playWhenReady();
        Looper.prepare();
        this.looper = Looper.myLooper();
        double frameRate = this.frameGrabber.getFrameRate();
        // Fall back to 30 fps when the frame rate is unknown
        double intervalMs = 1000 / (frameRate == 0.0 ? 30.0 : frameRate);
        double intervalUs = intervalMs * 1000;
        long durationMs = this.frameGrabber.getDurationUs() / 1000;
        // A mutable holder that lets the anonymous timer update the last drawn frame's position,
        // in microseconds after startOffset; it starts at 0.
        Ref.LongRef lastFrameUs = new Ref.LongRef();
        Logger.log("AcapellaPlayerManager", "durationMs:" + durationMs + ", intervalMs:" + intervalMs);
        this.countDownTimer = new CountDownTimer(durationMs, (long)intervalMs) {
            // Ends the loop when the timer runs out, so run() goes on to release the grabber.
            @Override
            public void onFinish() {
                Logger.log("AcapellaPlayerManager", "onFinish()");
                if (Looper.myLooper() != null) {
                    Looper.myLooper().quit();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (AcapellaPlayerManager.isStopped(AcapellaPlayerManager.this)) {
                    Logger.log("AcapellaPlayerManager", "isStop");
                    AcapellaPlayerManager.getCountDownTimer(AcapellaPlayerManager.this).cancel();
                    // A cancelled timer calls no onFinish, so the tick quits the looper.
                    Looper.myLooper().quit();
                    return;
                }

                long timestampUs = AcapellaPlayerManager.getController(AcapellaPlayerManager.this).getPositionMicros();
                Logger.log("AcapellaPlayerManager", "timestampUs:" + timestampUs);
                // The audio position decides which frame is drawn. When the player reports -1, the
                // elapsed timer time is used instead; for example, durationMs 60,000 with 59,000
                // ms left gives 1,000,000 µs.
                double nextTimeUs = timestampUs == -1L ? 1000 * (durationMs - millisUntilFinished) : timestampUs;
                // Skips the tick while the last drawn frame is more than one interval ahead of the
                // audio. Example: with the last frame at 2,000,000 µs, the audio at 1,950,000 and
                // an interval of 40,000, the sum 1,990,000 is smaller, so nothing is drawn.
                if (nextTimeUs + intervalUs < lastFrameUs.element) {
                    return;
                }

                YuvImage yuvImage = AcapellaPlayerManager.getFrameGrabber(AcapellaPlayerManager.this).nextYuvImage();
                // A null image ends this tick without drawing, and the timer keeps ticking until
                // onFinish or a stop.
                if (yuvImage == null) {
                    return;
                }

                // Skip frames until the video catches up with the audio position
                while (AcapellaPlayerManager.getFrameGrabber(AcapellaPlayerManager.this).getPosition()
                        - AcapellaPlayerManager.getStartOffset(AcapellaPlayerManager.this) + intervalUs < nextTimeUs) {
                    // Example: with a frame 1,000,000 µs past the offset, an interval of 40,000
                    // and the audio at 1,100,000, the sum 1,040,000 is smaller, so another frame
                    // is decoded. This repeats until a frame lies within one interval of the
                    // audio.
                    yuvImage = AcapellaPlayerManager.getFrameGrabber(AcapellaPlayerManager.this).nextYuvImage();
                    if (yuvImage == null) {
                        return;
                    }
                }

                // Recorded before drawing, so the next tick's ahead check counts this frame even
                // if drawing fails.
                lastFrameUs.element = AcapellaPlayerManager.getFrameGrabber(AcapellaPlayerManager.this).getPosition()
                        - AcapellaPlayerManager.getStartOffset(AcapellaPlayerManager.this);
                try {
                    AcapellaPlayerManager.drawImage(AcapellaPlayerManager.this, yuvImage);
                } catch (Exception e) {
                    // An IllegalStateException is dropped without a report, while any other
                    // exception goes to ErrorReporter.
                    if (!(e instanceof IllegalStateException)) {
                        ErrorReporter.report(e);
                    }
                }
            }
        };
        this.countDownTimer.start();
        // Blocks until onFinish, release() or a tick after it quits the loop. The grabber is then
        // released on this thread.
        Looper.loop();
        this.frameGrabber.release();
        Logger.log("AcapellaPlayerManager", "run done()");
    }

    /**
     * Stores the size that renderFrame stretches frames to.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.log("AcapellaPlayerManager", "surfaceChanged " + width + " " + height);
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        // Once played, the worker alone uses the grabber and the surface, and its next tick draws
        // at this size; after release() the grabber is gone.
        if (this.started || this.stopped) {
            return;
        }

        // Before playback, each size change decodes the grabber's next frame and draws it as a
        // still; a failure is reported.
        try {
            this.renderFrame(this.frameGrabber.nextYuvImage());
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.log("AcapellaPlayerManager", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.log("AcapellaPlayerManager", "surfaceDestroyed");
    }

    public static final AudioPlayer getController(AcapellaPlayerManager manager) {
        return manager.controller;
    }

    public static final long getStartOffset(AcapellaPlayerManager manager) {
        return manager.startOffset;
    }

    public static final CountDownTimer getCountDownTimer(AcapellaPlayerManager manager) {
        return manager.countDownTimer;
    }

    public static final SurfaceView getVideoSv(AcapellaPlayerManager manager) {
        return manager.videoSv;
    }

    public static final FrameYuvGrabber getFrameGrabber(AcapellaPlayerManager manager) {
        return manager.frameGrabber;
    }

    public static final void drawImage(AcapellaPlayerManager manager, YuvImage image) {
        manager.renderFrame(image);
    }

    /**
     * Holds no state; the static block builds one instance and keeps no reference to it.
     */
    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
