package androidx.camera.core;

/**
 * Stand-in for CameraX's bound camera (Camera): a device stand-in, see
 * androidx.camera.lifecycle.ProcessCameraProvider.
 */
public interface Camera {
    CameraInfo getCameraInfo();

    CameraControl getCameraControl();
}
