package androidx.camera.core;

/**
 * Stand-in for CameraX's camera information (CameraInfo): which lens the bound camera faces.
 */
public interface CameraInfo {
    int getLensFacing();
}
