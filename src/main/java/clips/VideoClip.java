package clips;

import android.net.Uri;

import app.overlay.OpenGLOverlay;

import ve.OverlayBase;

/**
 * A picture placed over the collage from a file (type 0) or from the app's assets (type 1, a path
 * with no file of its own).
 */
public class VideoClip extends OpenGLOverlay implements OverlayBase {
    private int effectIndex;

    public VideoClip(Uri uri, boolean asset) {
        this(uri, asset ? 1 : 0);
    }

    public VideoClip(Uri uri, int type) {
        super(uri, type, 0, 1);
    }

    /** The clips without a file of their own (type 1) are the texts; the code shows no other mark. */
    public boolean isText() {
        return getImageType() == 1;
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
