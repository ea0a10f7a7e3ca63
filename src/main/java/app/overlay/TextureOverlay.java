/*
 * Overlay that switches its main texture between two stored texture names, slot 0 by default and
 * slot 1 when useAltTexture is set, choosing again on each draw.
 */
package app.overlay;

import android.net.Uri;
import android.opengl.GLES20;

import logging.Logger;

public class TextureOverlay extends OpenGLOverlay {

    protected int[] textureIds = new int[2];
    protected boolean useAltTexture = false;

    public TextureOverlay(Uri uri, int imageType, int textureUnit, int textureCount) {
        super(uri, imageType, textureUnit, textureCount);
    }

    @Override
    protected void applyUniforms() {
        // Picks which of the two slots feeds mainTextureId before the base class binds it.
        mainTextureId = useAltTexture ? textureIds[1] : textureIds[0];
        super.applyUniforms();
    }

    public void cancel() {
        Logger.debug("OpenGLOverlay", "cancel()");
        useAltTexture = false;
    }

    protected void generateTexture() {
        // Creates one new texture name for slot 1 but switches back to slot 0; slot 1 is drawn
        // only once useAltTexture is set true.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureIds[1] = textures[0];
        useAltTexture = false;
    }
}
