package app.overlay3;

import android.net.Uri;

import app.config.OverlayGlView;

/**
 * Shared by TrimOverlay and ClipOverlay. Start and end times use the source duration's unit, and
 * the trimmed duration is end minus start.
 */
public interface OverlayControls {
    void setIndex(int index);
    int getIndex();

    void setMuted(boolean enabled);
    boolean isMuted();

    boolean isEnabled();
    void setEnabled(boolean value);

    int getStartTime();
    void setStartTime(int mStartTime);
    int getEndTime();
    void setEndTime(int mEndTime);

    int getTrimmedDuration();
    int getSourceDuration();
    double getDurationScale();

    Uri getVideoUri();
    boolean isVideo();

    float getScale();
    void setScale(float scale);

    int getRotation();
    void setRotation(int rotation);

    String getOutputPath();
    boolean isReady();

    boolean hasSource();
    void release();

    void updateTrimmedOutput(OverlayGlView glView);
}
