package callback;

import android.graphics.Bitmap;

import app.overlay.Clip;

/**
 * What a GL view tells its host. The editor screen and the photo screen each answer their own
 * events, so every event has an empty default body.
 */
public interface ViewCallback {

    default void onPreviewRefresh() {
    }

    default void showLoading() {
    }

    default void onBitmapCaptured(Bitmap bitmap) {
    }

    default void onIdle() {
    }

    default void onControlsHidden() {
    }

    /** A clip on the editor view was tapped. */
    default void onOverlaySelected(Clip clip) {
    }

    default void onUiVisibilityChanged(boolean hidden) {
    }

    default void onProgress(int progress) {
    }

    default void onOverlayUpdated(Clip clip) {
    }

    default void onBitmapReady(Bitmap bitmap) {
    }

    default void onSurfaceCreated() {
    }

    default void onRatioChanged() {
    }

    default void onRendered(boolean rendered) {
    }

    default void onStateChanged(int state) {
    }

    default void onClipSelected(Clip clip) {
    }

    default void onClipUpdated(Clip clip) {
    }

    /** The recording status of a camera view. */
    default void onStatus(int status) {
    }
}
