/*
 * Renders the camera preview on a GL surface through a filter layer and an overlay renderer, and
 * passes each drawn frame's timestamp to an MP4 recorder. Start and stop requests are queued onto
 * the view's event queue. startRecording, stopRecording and drawFrame touch the recorder under one
 * lock, so a start or stop never interleaves with handing a frame over. Recorder status changes
 * come back through onStatusChange and are forwarded to the view callback.
 */
package app.camera2;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.camera.gl.CameraGLSurfaceView;

import encoder.Mp4Recorder;

import logging.Logger;

import callback.ViewCallback;

import recorder.VideoRecorder;

import render.OverlayRenderer;

public class RecordingCameraView extends CameraGLSurfaceView implements VideoRecorder.Listener {

    /**
     * Guards the recorder calls in startRecording, stopRecording and drawFrame.
     */
    private final Object lock = new Object();
    protected VideoRecorder recorder;

    public RecordingCameraView(Context context, ViewCallback callback, StringBuilder error) {
        super(context, callback, error);
        recorder = new Mp4Recorder();
        // The view registers itself, so recorder status changes arrive in onStatusChange.
        recorder.setListener(this);
    }

    private void startRecording(Uri outputUri) {
        Logger.debug("CameraGLSV", "process Start");
        synchronized (lock) {
            // Only a ready or paused recorder is started; in any other state the request is
            // dropped without notice.
            if (recorder.isReady() || recorder.isPaused()) {

                // Round the output size down to a multiple of 16
                int width = getWidth() / 16 * 16;
                // Example: a 1080 by 1917 view gives 1072 by 1904, since 1080/16 is 67 and 1917/16
                // is 119 in integer division.
                int height = getHeight() / 16 * 16;

                recorder.setOutputUri(outputUri);
                recorder.setSize(width, height);
                try {
                    recorder.startRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed start cancels the recording, reports the error and sends status 3
                    // through the overridable onStatusChange.
                    recorder.cancelRecording();
                    reportError(e);
                    onStatusChange(3);
                }
            }
        }
        Logger.debug("CameraGLSV", "process End");
    }

    private void stopRecording() {
        Logger.debug("CameraGLSV", "stopRecord Start");
        synchronized (lock) {
            recorder.stopRecording();
        }
        Logger.debug("CameraGLSV", "stopRecord End");
    }

    @Override
    protected void onMySurfaceCreated() {
        // The overlay renderer is built and initialized before the base surface setup runs; the
        // clear color is set on filterLayer only after that setup.
        overlayRenderer = new OverlayRenderer();
        overlayRenderer.init();
        super.onMySurfaceCreated();
        filterLayer.setClearColor(0xffffff);
    }

    @Override
    protected void drawFrame() {
        GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);

        drawPreview();
        synchronized (lock) {
            // The surface texture's timestamp is handed to the recorder for every drawn frame; a
            // frame after onPause released the texture has none.
            if (surfaceTexture != null) {
                recorder.onFrame(surfaceTexture.getTimestamp());
            }
        }
    }

    public void queueStartRecord(final Uri outputUri) {
        // Deferred through queueEvent, so startRecording runs later on the view's event queue, not
        // on the caller's thread.
        queueEvent(() -> startRecording(outputUri));
    }

    public void queueStopRecord() {
        queueEvent(this::stopRecording);
    }

    @Override
    public void onStatusChange(int status) {
        Logger.debug("CameraGLSV", "onStatusChange() status:" + status);
        viewCallback.onStatus(status);
    }

    @Override
    public void drawPreview() {
        // Draws in two passes. filterLayer samples the external camera texture bound here, then
        // the overlay renderer takes outputTextureId as its input, so the filter must draw first.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        filterLayer.draw();
        overlayRenderer.setInputTexture(outputTextureId);
        overlayRenderer.draw();
    }

    @Override
    public void onPause() {
        if (recorder.isRecording()) {
            // A running recording is stopped through the event queue, and the stop is queued
            // before the base pause runs.
            queueStopRecord();
        }
        super.onPause();
    }
}
