package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Stand-in for CameraX's camera control (CameraControl): focus and metering requests.
 */
public interface CameraControl {
    ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action);
}
