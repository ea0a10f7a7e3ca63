package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.Preview;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CameraX's process camera provider (ProcessCameraProvider), a device stand-in: there
 * is no camera hardware here. It binds previews to a camera of the selected lens, serves their
 * surface requests and completes focus calls at once; it produces no frames.
 */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<Preview> boundPreviews = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, Preview preview) {
        boundPreviews.add(preview);
        preview.setBound(true);
        return new BoundCamera(cameraSelector.getLensFacing());
    }

    public void unbindAll() {
        for (Preview preview : boundPreviews) {
            preview.setBound(false);
        }
        boundPreviews.clear();
    }

    private static final class BoundCamera implements Camera, CameraInfo, CameraControl {
        private final int lensFacing;

        BoundCamera(int lensFacing) {
            this.lensFacing = lensFacing;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public int getLensFacing() {
            return lensFacing;
        }

        /** Focus completes at once: the stand-in camera has no lens to move. */
        @Override
        public ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action) {
            return Futures.immediateFuture(null);
        }
    }
}
