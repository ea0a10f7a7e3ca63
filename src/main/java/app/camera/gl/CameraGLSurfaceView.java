/*
 * Shows the live camera preview through OpenGL. A GL external OES texture wraps a SurfaceTexture,
 * CameraX renders into a Surface built on it, and each draw latches the newest frame and lets the
 * overlay draw it. onMySurfaceCreated runs first: it creates the texture and SurfaceTexture, then
 * starts the asynchronous camera binding. Once the camera is bound, CameraX calls
 * onSurfaceRequested, which records the preview resolution and hands over the Surface.
 * onFrameAvailable and onDrawFrame share the frameAvailable flag under the object lock, and
 * onPause unbinds the camera and releases the Surface and SurfaceTexture.
 */
package app.camera.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.DisplayOrientedMeteringPointFactory;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

import app.config.Config;

import filter.FilterLayer;
import app.overlay.FilterOverlay;

import app.gl.GlUtils;
import layout.LayoutAdjuster;
import logging.Logger;
import app.prefs.Preferences;
import callback.ViewCallback;

public class CameraGLSurfaceView extends Config implements SurfaceTexture.OnFrameAvailableListener {

    private Camera camera;
    private ProcessCameraProvider cameraProvider;

    /**
     * One listener instance, handed to every Preview built in bindCamera.
     */
    private final Preview.SurfaceProvider surfaceRequestListener = this::onSurfaceRequested;

    /**
     * Released before a new one replaces it in onSurfaceRequested, and again in onPause.
     */
    private Surface surface;
    protected SurfaceTexture surfaceTexture;
    protected int textureId;
    /**
     * Preview resolution from the latest surface request. Both stay 0 until the first request, and
     * updateCamera skips the overlay sizing while the height is 0.
     */
    protected float surfaceHeight;
    protected float surfaceWidth;
    private DisplayOrientedMeteringPointFactory meteringPointFactory;
    protected List<FilterLayer> stickers;
    /**
     * Rotation in radians. onMySurfaceCreated sets it to π, a half turn, and drawFrame reapplies
     * it on every frame.
     */
    protected float cameraRotation;
    /**
     * Set on the frame-callback thread and cleared on the GL thread. Both accesses hold this
     * object's lock.
     */
    private boolean frameAvailable;

    public CameraGLSurfaceView(Context context, ViewCallback callback, StringBuilder logs) {
        super(context, callback, logs);
        Logger.log("CameraGLSV", "CameraGLSV Start");
        stickers = LayoutAdjuster.loadLayers(getContext());
        cameraRotation = 0;
    }

    /**
     * Only logs the request, and only when CameraX reports a non-null result.
     */
    private static void onSurfaceRequestResult(SurfaceRequest currentSurfaceRequest, SurfaceRequest.Result result) {
        if (result != null) {
            Logger.log("CameraGLSV", currentSurfaceRequest.toString());
        }
    }

    /**
     * CameraX calls this when the preview needs an output surface. The resolution is recorded
     * first so updateCamera can pass it to the overlay. If surfaceTexture is null the request is
     * not answered.
     */
    private void onSurfaceRequested(SurfaceRequest currentSurfaceRequest) {
        Size resolution = currentSurfaceRequest.getResolution();
        Logger.log("CameraGLSV", "onSurfaceRequested():" + resolution.getWidth() + " : " + resolution.getHeight());

        surfaceHeight = resolution.getHeight();
        surfaceWidth = resolution.getWidth();
        updateCamera();
        if (surfaceTexture != null) {
            // Sizes the producer buffers to the requested resolution, e.g. 1920x1080, so the
            // camera frames fill the texture at that size.
            surfaceTexture.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(surfaceTexture);
            // The result callback runs on the main executor.
            currentSurfaceRequest.provideSurface(surface, ContextCompat.getMainExecutor(getContext()), result -> onSurfaceRequestResult(currentSurfaceRequest, result));
        }
    }

    /**
     * Queued onto the GL thread by onPause. Nulling the field makes onDrawFrame skip
     * updateTexImage and makes onSurfaceRequested leave later requests unanswered.
     */
    private void releaseSurfaceTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Runs on the main executor after the provider future completes, so get() returns without
     * waiting. If the context is not a LifecycleOwner, the cast fails, the exception is printed
     * and no camera is bound.
     */
    private void bindCamera(ListenableFuture<ProcessCameraProvider> cameraProviderFuture, Context context, CameraSelector cameraSelector) {
        try {
            cameraProvider = cameraProviderFuture.get();
            Preview preview = new Preview.Builder().build();

            // bind camera
            cameraProvider.unbindAll();
            // Drops any earlier bindings first, so only this preview use case stays bound.
            camera = cameraProvider.bindToLifecycle((LifecycleOwner) context, cameraSelector, preview);
            // Setting the provider after binding leads CameraX to call onSurfaceRequested with
            // the chosen resolution.
            preview.setSurfaceProvider(surfaceRequestListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCamera() {
        int cameraId = Preferences.getInstance().getCameraId();
        Logger.log("CameraGLSV", "cameraId:" + cameraId);
        // A stored id of 1 selects the back lens. Every other value, including 0, selects the
        // front lens.
        int lensFacing = cameraId == 1 ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT;

        Context context = getContext();
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getContext());
        cameraProviderFuture.addListener(() -> bindCamera(cameraProviderFuture, context, cameraSelector), ContextCompat.getMainExecutor(context));
    }

    /**
     * Called from onSurfaceRequested and onMySurfaceChanged, so it runs after either the preview
     * size or the view size changes. The overlay gets sizes only once both the preview height and
     * the view width are positive. The metering factory is rebuilt from the current view size
     * whenever a camera is bound.
     */
    private synchronized void updateCamera() {
        Logger.log("CameraGLSV", "updateCamera() cam:" + surfaceHeight + ":" + surfaceWidth + " sur:" + viewWidth + ":" + viewHeight + " camera:" + (camera != null));

        if (surfaceHeight > 0 && viewWidth > 0) {
            overlay.setPreviewHeight(surfaceHeight);
            overlay.setPreviewWidth(surfaceWidth);
            overlay.setViewSize((int) viewWidth, (int) viewHeight);
        }

        if (camera != null) {
            // Built from the view size, so focusAt takes view coordinates and maps them through
            // the display orientation.
            meteringPointFactory = new DisplayOrientedMeteringPointFactory(getDisplay(), camera.getCameraInfo(), viewWidth, viewHeight);
        }
    }

    @Override
    protected void onMySurfaceCreated() {
        Logger.log("CameraGLSV", "onMySurfaceCreated Start");
        super.onMySurfaceCreated();

        // Prepare the Surface where the camera will display
        textureId = GlUtils.createOesTexture(textureIds);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // The SurfaceTexture must exist before startCamera, because onSurfaceRequested answers a
        // request only when surfaceTexture is non-null.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        startCamera();
        // Prepare the overlay
        cameraRotation = (float) Math.PI;
        if (overlay == null) {
            overlay = new FilterOverlay();
        }
        // The overlay is reset on every surface creation, then the rotation is applied.
        overlay.reset();
        overlay.setRotation(cameraRotation);
        Logger.log("CameraGLSV", "cameraRotation:" + cameraRotation);
        frameRenderer.prepare();
        Logger.log("CameraGLSV", "onMySurfaceCreated End");
    }

    /**
     * Clears the color buffer, then lets the overlay draw the frame with the current rotation.
     */
    protected void drawFrame() {
        // Clear the color buffer
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        overlay.setRotation(cameraRotation);
        overlay.draw();
    }

    /**
     * x and y are view coordinates. Before a camera is bound, meteringPointFactory is null; the
     * exception is caught and printed, and the tap does nothing.
     */
    public void focusAt(float x, float y) {
        try {
            MeteringPoint focusPoint = meteringPointFactory.createPoint(x, y);
            FocusMeteringAction focusAction = new FocusMeteringAction.Builder(focusPoint).build();
            camera.getCameraControl().startFocusAndMetering(focusAction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before any binding, cameraProvider is null; the resulting exception is caught and printed.
     */
    protected void stopCamera() {
        Logger.log("CameraGLSV", "stopCamera() Start.");
        try {
            cameraProvider.unbindAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable = true;
        requestRender();
    }

    @Override
    public void onPause() {
        Logger.log("CameraGLSV", "onPause Start");
        // Unbinds the camera first so it stops producing frames. The SurfaceTexture is released on
        // the GL thread that created it, and that release is queued before super.onPause is
        // called.
        stopCamera();
        if (surface != null) {
            surface.release();
        }
        queueEvent(this::releaseSurfaceTexture);
        super.onPause();
        Logger.log("CameraGLSV", "onPause End");
    }

    @Override
    protected void onDrawFrame() {
        // Update the texture image to get the latest frame from the camera
        synchronized (this) {
            if (frameAvailable && surfaceTexture != null) {
                surfaceTexture.updateTexImage();
                frameAvailable = false;
            }
        }
        // The viewport covers the whole view before the overlay draws.
        GLES20.glViewport(0, 0, (int) viewWidth, (int) viewHeight);
        drawFrame();
        super.onDrawFrame();
    }

    @Override
    public void onMySurfaceChanged(boolean changed) {
        Logger.log("CameraGLSV", "onMySurfaceChanged()");
        updateCamera();
    }

}
