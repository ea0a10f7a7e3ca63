package androidx.camera.core;

/**
 * Stand-in for CameraX's metering point (MeteringPoint): a point of the camera frame, x and y from
 * 0 to 1.
 */
public final class MeteringPoint {
    final float x;
    final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
