/*
 * Renders opaque white exactly where a mask bitmap's alpha matches a chosen threshold and discards
 * every other fragment. setMask only stores the bitmap; loadImage uploads it as the main texture,
 * and applyUniforms binds that texture and passes the threshold on each draw.
 */
package collage.overlay;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl.GlUtils;
import app.overlay.OpenGLOverlay;

public class StencilOverlay extends OpenGLOverlay {

    private Bitmap mask;
    private float threshold;

    public StencilOverlay() {
        super(null, 0);
    }

    @Override
    public void loadImage(int w, int h) {
        // The requested size is ignored. A missing or recycled mask leaves the current texture in
        // place, and the old texture is deleted before the new upload so it is not left behind.
        if (mask != null && !mask.isRecycled()) {
            GlUtils.deleteTexture(mainTextureId);
            mainTextureId = GlUtils.loadTexture(mask);
        }
    }

    @Override
    public void setSize(float w, float h) {
        // View and render size are kept equal, so the mask covers the whole area unscaled.
        setViewWidth(w);
        setViewHeight(h);
        setRenderWidth(w);
        setRenderHeight(h);
    }

    @Override
    protected String getFragmentShader() {
        // The match tolerance is a small fixed constant, so the threshold must closely equal the
        // sampled alpha, which GL normalizes to 0..1 from the stored byte.
        return "precision mediump float;\n varying vec2 textureCoordinate;\n uniform sampler2D inputImageTexture;\n uniform float iValue;\nvoid main() { \n float stencilAlpha =  texture2D(inputImageTexture,textureCoordinate).a;\n if(abs(iValue-stencilAlpha)<0.00195){gl_FragColor= vec4(1.0);}else{discard;} \n}\n";
    }


    @Override
    protected void applyUniforms() {

        // Activate the Texture Unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        // bind the texture to the shader
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mainTextureId);
        // Set the sampler to the tex unit
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), textureUnit);

        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "iValue"), threshold);

    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setMask(Bitmap bitmap) {
        mask = bitmap;
    }
}
