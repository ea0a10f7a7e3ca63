package clips;

import android.net.Uri;

import app.overlay.OpenGLOverlay;

import ve.OverlayBase;

/**
 * A text placed over the collage, as the picture the text panel made of it.
 */
public class AudioClip extends OpenGLOverlay implements OverlayBase {
    private int effectIndex;

    /** The label is empty for every caller. */
    public AudioClip(Uri uri, String label) {
        super(uri, 0);
    }

    @Override
    public void setLocked(boolean locked) {
        movable = !locked;
    }

    @Override
    public int getEffectIndex() {
        return effectIndex;
    }

    @Override
    public void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }
}
