package androidx.camera.core;

import android.util.Size;

/**
 * Stand-in for CameraX's preview use case (Preview). While it is bound to a camera and has a
 * surface provider, the provider is served one SurfaceRequest at the stand-in camera's only
 * resolution; no frames are promised.
 */
public final class Preview {
    /** The one preview resolution of the stand-in camera. */
    private static final Size RESOLUTION = new Size(1280, 720);

    private SurfaceProvider surfaceProvider;
    private SurfaceRequest surfaceRequest;
    private boolean bound;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        requestSurface();
    }

    /** Called by the camera provider when this preview is bound to a camera or unbound from it. */
    public void setBound(boolean bound) {
        this.bound = bound;
        requestSurface();
    }

    private void requestSurface() {
        if (surfaceRequest != null) {
            surfaceRequest.release();
            surfaceRequest = null;
        }
        if (bound && surfaceProvider != null) {
            surfaceRequest = new SurfaceRequest(RESOLUTION);
            surfaceProvider.onSurfaceRequested(surfaceRequest);
        }
    }

    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
