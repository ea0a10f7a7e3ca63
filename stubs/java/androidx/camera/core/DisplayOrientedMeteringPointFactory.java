package androidx.camera.core;

import android.view.Display;

/**
 * Stand-in for CameraX's metering point factory (DisplayOrientedMeteringPointFactory): maps a
 * point of a width x height view onto the camera frame as fractions, clamped to it.
 */
public final class DisplayOrientedMeteringPointFactory {
    private final float width;
    private final float height;

    public DisplayOrientedMeteringPointFactory(Display display, CameraInfo cameraInfo, float width, float height) {
        this.width = width;
        this.height = height;
    }

    public MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint(Math.max(0f, Math.min(1f, x / width)), Math.max(0f, Math.min(1f, y / height)));
    }
}
