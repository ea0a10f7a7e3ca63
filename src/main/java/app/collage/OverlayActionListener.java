package app.collage;

import app.overlay3.OverlayControls;

/**
 * Told by the cell panel when the user is done with a cell.
 */
public interface OverlayActionListener {
    void onOverlayConfirmed(OverlayControls overlay);
}
