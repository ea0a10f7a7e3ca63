/*
 * Trim, mute, volume, play order and still-frame state shared by ClipOverlay and TrimOverlay, so
 * callers can drive either overlay through the same calls.
 */
package app.overlay3;

import android.net.Uri;

import app.config.OverlayGlView;

public interface OverlayControls {
    void setIndex(int index);
    int getIndex();

    void setMuted(boolean muted);
    boolean isMuted();

    boolean isEnabled();
    void setEnabled(boolean value);

    int getStartTime();
    void setStartTime(int startTime);
    int getEndTime();
    void setEndTime(int endTime);

    /**
     * Both implementations return end time minus start time, in milliseconds.
     */
    int getTrimmedDuration();
    int getSourceDuration();
    double getFrameRate();

    Uri getVideoUri();
    boolean isVideo();

    /** The volume, 1 by default. */
    float getScale();
    void setScale(float volume);

    /** The part's place in the play order. */
    int getRotation();
    void setRotation(int order);

    String getOutputPath();
    boolean isReady();

    boolean hasSource();
    void release();

    void updateTrimmedOutput(OverlayGlView glView);
}
