package androidx.camera.core;

import android.util.Size;
import android.view.Surface;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's request for a preview surface (SurfaceRequest). The surface provided is
 * held while the preview stays bound; no frames are drawn into it. When the preview is unbound,
 * or asks again, the provider is told through its executor that the surface is no longer used.
 */
public final class SurfaceRequest {
    private final Size resolution;
    private Surface surface;
    private Executor executor;
    private Consumer<Result> resultListener;
    private boolean released;

    SurfaceRequest(Size resolution) {
        this.resolution = resolution;
    }

    public Size getResolution() {
        return resolution;
    }

    public void provideSurface(Surface surface, Executor executor, Consumer<Result> resultListener) {
        if (released) {
            executor.execute(() -> resultListener.accept(new Result(Result.RESULT_REQUEST_CANCELLED)));
            return;
        }
        this.surface = surface;
        this.executor = executor;
        this.resultListener = resultListener;
    }

    void release() {
        released = true;
        if (surface != null) {
            final Result result = new Result(Result.RESULT_SURFACE_USED_SUCCESSFULLY);
            final Consumer<Result> listener = resultListener;
            executor.execute(() -> listener.accept(result));
            surface = null;
        }
    }

    @Override
    public String toString() {
        return "SurfaceRequest{resolution=" + resolution + ", provided=" + (surface != null) + ", released=" + released + "}";
    }

    /** What became of a provided surface. */
    public static final class Result {
        public static final int RESULT_SURFACE_USED_SUCCESSFULLY = 0;
        public static final int RESULT_REQUEST_CANCELLED = 1;

        private final int resultCode;

        Result(int resultCode) {
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return resultCode;
        }
    }
}
