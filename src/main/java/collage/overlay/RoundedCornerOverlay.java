/*
 * Draws only the four corner pieces lying outside a rounded arc, so what it paints masks the
 * corners of whatever lies beneath; every other fragment is discarded. The fill is a flat color or
 * a texture sampled one of three ways, chosen by textureMode. setColor switches to color and
 * buildProgram switches to a texture mode picked from the first layer's type, so whichever of the
 * two runs last decides. applyUniforms passes mode, color, radius, per-axis ratios, rect and
 * sampling window to the shader on each draw.
 */
package collage.overlay;

import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;

import app.blur.BackgroundItem;
import filter.FilterLayer;
import app.media.MediaItem;
import app.overlay.OpenGLOverlay;

public class RoundedCornerOverlay extends OpenGLOverlay {
    private RectF rect;
    private float red, green, blue;
    /**
     * Shader selector, compared exactly in the shader: 0 is flat color, 0.5 samples at the
     * rect-mapped coordinate, 0.25 samples through the sX/sY/fW/fH window, and 1.0 tiles the
     * texture four times per unit via fract.
     */
    private float textureMode;
    /**
     * Radius in texture-coordinate units before the per-axis ratios are applied.
     */
    private float cornerRadius;
    /**
     * Per-axis multipliers of the radius; e.g. radius 0.1 with ratioW 0.5 and ratioH 1 gives
     * corner zones 0.05 wide in s and 0.1 tall in t, and the arc distance divides each offset by
     * its ratio.
     */
    private float ratioW, ratioH;

    public RoundedCornerOverlay() {
        drawBorder = false;
        selectable = false;
        movable = false;
        setColor(Color.GRAY);
        textureMode = 0.0f;
        ratioW = ratioH = 1.0f;
    }

    /** Left, top, width and height, as a layout's getBorderRect gives them; the shader's rectf. */
    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public void setRatio(float ratioW, float ratioH) {
        this.ratioW = ratioW;
        this.ratioH = ratioH;

    }

    @Override
    protected String getFragmentShader() {
        // A fragment is kept only when it lies in a corner zone on both axes and its ratio-scaled
        // distance from that corner's arc center exceeds radius; alpha is then 1, otherwise the
        // fragment is discarded.
        return "precision mediump float;\n " +
                "varying vec2 textureCoordinate;\n " +
                "uniform sampler2D inputImageTexture;\n " +
                "uniform vec3 color;\n " +
                "uniform float param;\n " +
                "uniform float ratioW;\n " +
                "uniform float ratioH;\n " +
                "uniform float radius;\n " +
                "uniform vec4 rectf;\n " +
                "uniform float sX; // start of x and y. \n " +
                "uniform float sY; \n " +
                "uniform float fW;  //sample proportionally \n " +
                "uniform float fH; \n " +
                "void main() { \n" +
                " float s=textureCoordinate.s; \n" +
                " float t=textureCoordinate.t; \n" +
                " float alpha=0.0; " +
                "if(abs(s-0.5)>(0.5-radius*ratioW) && abs(t-0.5)>(0.5-radius*ratioH))" +
                "{\n   float cx, cy;" +
                "\n   if(s<0.5){cx=radius*ratioW;}else{cx=1.0-radius*ratioW;}" +
                "\n   if(t<0.5){cy=radius*ratioH;}else{cy=1.0-radius*ratioH;}" +
                "\n   if(length(vec2((s-cx)/ratioW, (t-cy)/ratioH))>radius){alpha=1.0;}" +
                "\n }" +
                "\n if(alpha==1.0)" +
                "{     vec3 texel=color;\n     vec2 coord=vec2(rectf.x+rectf.z*textureCoordinate.s, rectf.y+rectf.w*textureCoordinate.t);" +
                "\n     if(param==0.5){texel=texture2D(inputImageTexture, coord).rgb;}" +
                "\n     else if(param==0.25){texel=texture2D(inputImageTexture, vec2(sX+coord.x*fW, sY+coord.y*fH)).rgb;}" +
                "\n     else if(param==1.0){texel=texture2D(inputImageTexture, fract(coord*4.0)).rgb;}\n" +
                "     gl_FragColor = vec4(texel, alpha);" +
                "   }else{discard;}\n}\n";
    }

    @Override
    public void buildProgram(boolean loadTextures, FilterLayer... layers) {
        super.buildProgram(loadTextures, layers);
        // pick the sampling mode from the first layer's type
        if (layers != null && layers.length > 0) {
            // Background items loaded from a Uri use the windowed mode, media items tile, and any
            // other layer samples through rect; with no layers the mode stays as it was.
            if (layers[0] instanceof BackgroundItem && ((BackgroundItem) layers[0]).isFromUri()) {
                textureMode = 0.25f;
            } else if (layers[0] instanceof MediaItem) {
                textureMode = 1.0f;
            } else {
                textureMode = 0.5f;
            }
        }
    }

    @Override
    protected void applyUniforms() {
        // Textures and window uniforms are bound only in a texture mode; in color mode this draw
        // leaves them untouched.
        if (extraTextures.size() > 0 && textureMode != 0) {
            for (int i = 0; i < extraTextures.size(); i++) {
                // Activate the Texture Unit
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + extraTextures.keyAt(i));
                // bind the texture to the shader
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, extraTextures.valueAt(i));
            }
            //Set the sampler to the tex unit
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId,
                    "inputImageTexture"), 0);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(programId,
                    "sX"), sampleX);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(programId,
                    "sY"), sampleY);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(programId,
                    "fW"), sampleWidth);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(programId,
                    "fH"), sampleHeight);
        }

        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId,
                "ratioW"), ratioW);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId,
                "ratioH"), ratioH);

        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId,
                "radius"), cornerRadius);

        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId,
                "param"), textureMode);

        GLES20.glUniform3f(GLES20.glGetUniformLocation(programId, "color"),
                red, green, blue);

        // The rect's left, top, right and bottom fill rectf's x, y, z and w; the shader offsets by
        // x and y and scales the coordinate by z and w. With no rect set, rectf keeps whatever
        // value it held before.
        if (this.rect != null) {
            GLES20.glUniform4f(GLES20.glGetUniformLocation(programId, "rectf"),
                    rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    // splits the rgb channels into 0..1 components and switches to plain color mode
    public void setColor(int rgb) {
        // Example: 0x3080FF gives red 48/256, green 128/256 and blue 255/256.
        red = ((rgb >> 16) & 255) / 256.0f;
        green = ((rgb >> 8) & 255) / 256.0f;
        blue = (rgb & 255) / 256.0f;
        textureMode = 0.0F;
    }

    public void setRadius(float value) {
        cornerRadius = value;
    }

}
