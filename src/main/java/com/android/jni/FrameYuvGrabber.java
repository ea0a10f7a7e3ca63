/*
 * Extends the frame grabber to deliver frames as one YuvImage that it creates and registers with
 * native code. configureOutput runs first and picks the orientation, crop rectangle and output
 * size. nextYuvImage then advances decoding and returns that same image until the end, and release
 * frees it after the base release.
 */
package com.android.jni;

import kotlin.jvm.internal.Intrinsics;

public final class FrameYuvGrabber extends FrameGrabber {

    private YuvImage yuvImage;

    @Override
    protected native void nativeSetup();
    private native void nativeSetupYuvImage(YuvImage to);
    private native void nativeSetupFilters(int inOrientation, int xPosition, int yPosition, int width, int height);

    @Override
    public void release() {
        super.release();
        if (yuvImage != null) yuvImage.release();
    }

    public final YuvImage nextYuvImage() {
        setPosition(nativeNext());
        if (getPosition() == -1L) return null;
        return yuvImage;
    }

    public final void configureOutput(float rotation, int xPosition, int yPosition, int clipWidth, int clipHeight) {
        Orientation orientation = Orientation.UP;
        // Degrees map to 90-degree bands, e.g. 90 gives RIGHT and 180 gives DOWN. Angles of 45 or
        // less, above 315, or negative stay UP.
        if (45.0f < rotation && rotation <= 135.0f) {
            orientation = Orientation.RIGHT;
        } else if (135.0f < rotation && rotation <= 225.0f) {
            orientation = Orientation.DOWN;
        } else if (225.0f < rotation && rotation <= 315.0f) {
            orientation = Orientation.LEFT;
        }

        // Create yuv image with the rotated and clipped size
        int width = clipWidth;
        int height = clipHeight;
        // Quarter turns swap the sides, e.g. a 1920x1080 clip at 90 degrees gives a 1080x1920
        // image. The native filters still receive the unswapped clip size.
        if (orientation == Orientation.LEFT || orientation == Orientation.RIGHT) {
            width = clipHeight;
            height = clipWidth;
        }

        yuvImage = YuvImage.companion.create(width, height);
        Intrinsics.checkNotNull(yuvImage);

        nativeSetupYuvImage(yuvImage);
        nativeSetupFilters(orientation.getValue(), xPosition, yPosition, clipWidth, clipHeight);
    }

    public static final class FrameYuvGrabberCompanion {
        private FrameYuvGrabberCompanion() {
        }
    }
}
