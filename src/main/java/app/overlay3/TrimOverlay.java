/*
 * The same video-or-image overlay as ClipOverlay, built on FitOverlay. A new source set through
 * setSource makes the next loadImage save a still at startTime to a file and show it, with the
 * trim reset to the full duration unless a restore is running. updateTrimmedOutput replaces the
 * still when the start moves. It differs in its bounds, which come from the view size and offsets
 * without a crop centre, and in restoreFromSnapshot, which leaves minScale and initialized alone
 * and calls setViewSize.
 */
package app.overlay3;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;

import app.collage3.CollageUtils;

import app.config.OverlayGlView;

import app.media2.VideoTrackInfo;

import collage.overlay.FitOverlay;

import logging.Logger;

import model.AudioClip;

/**
 * An overlay showing a still from a video source, or an image, plus trim, mute, volume and play
 * order state. It matches ClipOverlay except for bounds and restore details.
 */
public class TrimOverlay extends FitOverlay implements OverlayControls {
    private boolean videoMode;
    private VideoTrackInfo source;

    private boolean enabled;
    private boolean ready;
    private boolean muted;

    /**
     * Passed to saveVideoThumbnail with each still.
     */
    private int index;

    private float volume;
    private int order;
    /**
     * In milliseconds, from source.durationMs; sourceDuration changes only when a new source is
     * loaded.
     */
    private int sourceDuration, startTime, endTime;
    /**
     * Start of the current still; updateTrimmedOutput compares against it to avoid taking the same
     * frame twice.
     */
    private int lastStartTime;

    /**
     * Raised by setSource for a new source and cleared after the still is saved.
     */
    private boolean sourceChanged;
    /**
     * Set only while restoreFromSnapshot runs, so loadImage keeps trims and pan/zoom.
     */
    private boolean restoring;

    private String outputPath;

    /**
     * The overlay starts enabled at volume 1.
     */
    public TrimOverlay(Context context, Uri uri, int index) {
        super(context, 0, uri, 0);
        this.index = index;
        this.volume = 1;
        this.enabled = true;
        this.thumbnailEnabled = false;
        videoSupported = true;
    }

    /**
     * Reloads at a fixed 800 by 800 size, recomputes the overlay sides from the new image and
     * reapplies the current view size.
     */
    private void refreshLayout() {
        loadImage(800, 800);
        updateLayoutOrientation();
        setSize(getViewWidth(), getViewHeight());
    }

    private void updateLayoutOrientation() {
        // Odd quarter turns swap width and height, so a 1280 by 720 still at 270 degrees gives 720
        // by 1280.
        if (rotationDegrees % 180 == 0) {
            setOverlayWidth(getImageWidth());
            setOverlayHeight(getImageHeight());
        } else {
            setOverlayWidth(getImageHeight());
            setOverlayHeight(getImageWidth());
        }
    }

    @Override
    public boolean isVideo() {
        return videoMode;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void setIndex(int value) {
        index = value;
    }

    @Override
    public int getStartTime() {
        return startTime;
    }

    @Override
    public void loadImage(int viewWidth, int viewHeight) {
        Logger.log("OpenGLOverlay", "load() threadId:" + Thread.currentThread().getId());
        Logger.log("OpenGLOverlay", "isVideo:" + videoMode + " isVideoChanged:" + sourceChanged + " index:" + index);

        // Only a new source in video mode takes a still. Otherwise trims and readiness are
        // cleared, except in video mode with no change, where they are kept.
        if (sourceChanged) {
            if (videoMode && source != null) {
                sourceDuration = source.durationMs;
                if (!restoring) {
                    setEndTime(sourceDuration);
                    setStartTime(0);
                }

                // ready is true only for a source with audio, and mute is reset for every new
                // source.
                ready = source.hasAudio;
                muted = false;

                // Long multiplication keeps large starts from overflowing; 5000 ms becomes
                // 5000000.
                outputPath = CollageUtils.saveVideoThumbnail(source.uri, index, startTime * 1000L, errorLog);
                lastStartTime = 0;

                setImageUri(Uri.fromFile(new File(outputPath)));
                sourceChanged = false;

                if (!restoring) {
                    setPanX(0);
                    setPanY(0);
                    setZoomFactor(1);
                }
            } else {
                ready = false;
                startTime = 0;
                endTime = 0;
            }
        } else if (!videoMode) {
            ready = false;
            startTime = 0;
            endTime = 0;
        }
        super.loadImage(viewWidth, viewHeight);
    }

    @Override
    public int getSourceDuration() {
        return sourceDuration;
    }

    @Override
    public double getFrameRate() {
        return this.source == null ? 0 : this.source.frameRate;
    }

    @Override
    public void setEndTime(int value) {
        endTime = value;
    }

    @Override
    public Uri getVideoUri() {
        return source != null ? source.uri : null;
    }

    public RectF getOverlayBounds() {
        RectF rect = new RectF();
        // Fractions of the base image. With marginX 50, offsetX 0, zoom 1 and base width 1000,
        // left is 0.05; a view width of 800 gives width 0.8 and right 0.85. Unlike ClipOverlay, no
        // crop centre is added.
        rect.left = Math.max(0, ((marginX - offsetX) / zoom) / getBaseWidth());
        rect.top = Math.max(0, ((marginY - offsetY) / zoom) / getBaseHeight());
        float width = getViewWidth() / (getBaseWidth() * zoom);
        float height = getViewHeight() / (getBaseHeight() * zoom);
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;
        return rect;
    }

    @Override
    public int getEndTime() {
        return endTime;
    }

    // restoring
    public void restoreFromSnapshot(AudioClip snapshot, int viewWidth, int viewHeight) {
        if (snapshot != null) {
            restoring = true;

            // Set first, so the still is taken at the restored start and loadImage does not reset
            // the trim.
            setStartTime(snapshot.getStartTime());
            setEndTime(snapshot.getEndTime());
            loadImage(viewWidth, viewHeight);

            // Copied after loadImage, so these saved values are the final ones.
            offsetX = snapshot.getOffsetX();
            offsetY = snapshot.getOffsetY();
            zoom = snapshot.getZoom();
            frameLeft = snapshot.getFrameLeft();
            frameTop = snapshot.getFrameTop();
            frameRight = snapshot.getFrameRight();
            frameBottom = snapshot.getFrameBottom();

            setScale(snapshot.getVolume());
            setEnabled(snapshot.isEnabled());
            setRotationDegrees(snapshot.getRotationDegrees());
            setMuted(snapshot.isMuted());

            if (snapshot.getRotationDegrees() % 180 != 0) {
                setOverlayWidth(getImageHeight());
                setOverlayHeight(getImageWidth());
            }

            // Only needsLayout is cleared here; initialized and minScale are left to the base
            // class.
            needsLayout = false;

            // The saved view size is cast to int for setViewSize.
            setViewSize((int) snapshot.getViewWidth(), (int) snapshot.getViewHeight());
            setRotation(snapshot.getPartOrder());
            restoring = false;
        }
    }

    @Override
    public String getOutputPath() {
        return outputPath;
    }

    @Override
    public boolean hasSource() {
        return getImageUri() != null || source != null;
    }

    public void setVideoMode(boolean enabled) {
        videoMode = enabled;

        setRotationDegrees(0);
        // Rotation goes back to 0 either way; video mode clears the image URI, and image mode
        // drops the source.
        if (enabled)
            setImageUri(null);
        else
            source = null;
    }

    @Override
    public float getScale() {
        return volume;
    }

    public void setSource(VideoTrackInfo source) {
        // Equal or null sources leave sourceChanged as it was.
        if (source != null && !source.equals(this.source)) {
            sourceChanged = true;
        }
        this.source = source;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setScale(float volume) {
        this.volume = volume;
    }

    @Override
    public int getTrimmedDuration() {
        // For example, end 8000 and start 1000 give 7000; the result is negative if end is set
        // below start.
        return endTime - startTime;
    }

    public void updateTrimmedOutput(OverlayGlView glView) {
        // Needs video mode, a set source, and a start different from the one the current still was
        // taken for.
        if (startTime != lastStartTime && videoMode) {
            // Recorded before saving, so a failed save is not retried at this start.
            lastStartTime = startTime;

            String newOutputPath = CollageUtils.saveVideoThumbnail(
                source.uri, index, startTime * 1000L, errorLog);

            // A null or empty path keeps the old still; on success the old file is deleted, the
            // image switched and a layout reload queued on glView.
            if (newOutputPath != null && !newOutputPath.equals("")) {
                File prevFile = new File(outputPath);
                prevFile.delete();

                outputPath = newOutputPath;
                setImageUri(Uri.fromFile(new File(outputPath)));
                glView.queueEvent(() -> refreshLayout());
            }
        }
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public void setStartTime(int value) {
        startTime = value;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setEnabled(boolean value) {
        enabled = value;
    }

    @Override
    public void setRotation(int order) {
        this.order = order;
    }

    @Override
    public int getRotation() {
        // The play order, not the image angle held in rotationDegrees.
        return order;
    }
}
