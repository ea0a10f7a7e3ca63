package shader;

/**
 * GLSL texts of the overlays. A layer's uniforms go in at TOKEN_UNIFORMS and its functions
 * (statements that change the vec3 texel) at TOKEN_FUNCTIONS; the samplers inputImageTexture1..7
 * are its extra textures.
 */
public final class ShaderSnippets {

    public static final String TOKEN_UNIFORMS = "/*UNIFORMS*/";
    public static final String TOKEN_FUNCTIONS = "/*FUNCTIONS*/";
    public static final String TOKEN_SAMPLER = "/*SAMPLER*/";

    /**
     * The quad's corners (-1..1) mapped to texture coordinates, row 0 of a bitmap at the top.
     */
    public static final String VERTEX_SHADER = "attribute vec4 vPosition;\n"
            + "uniform mat4 uMVPMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + " gl_Position = uMVPMatrix * vPosition;\n"
            + " textureCoordinate = vec2((vPosition.x + 1.0) * 0.5, (1.0 - vPosition.y) * 0.5);\n"
            + "}\n";

    /**
     * Global declarations: the overlay's alpha, the layers' textures, the colour being worked
     * on, and the layers' uniforms.
     */
    public static final String DECLARATIONS = "uniform float alpha;\n"
            + "uniform sampler2D inputImageTexture1;\n uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D inputImageTexture3;\n uniform sampler2D inputImageTexture4;\n"
            + "uniform sampler2D inputImageTexture5;\n uniform sampler2D inputImageTexture6;\n"
            + "uniform sampler2D inputImageTexture7;\n"
            + "vec3 texel;\n"
            + TOKEN_UNIFORMS + "\n";

    /**
     * Functions that layer statements may call.
     */
    public static final String FUNCTIONS = "float luminance(vec3 color) {\n"
            + " return dot(color, vec3(0.299, 0.587, 0.114));\n"
            + "}\n";

    public static final String HELPERS = "vec3 blendOver(vec3 base, vec4 layer) {\n"
            + " return mix(base, layer.rgb, layer.a);\n"
            + "}\n";

    /**
     * The layers' statements inside main, then the colour kept in range.
     */
    public static final String ADJUSTMENTS = TOKEN_FUNCTIONS + "\n texel = clamp(texel, 0.0, 1.0);\n";

    /**
     * An image overlay: the texture's colour through the layers, with its own alpha times the
     * overlay's.
     */
    public static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + DECLARATIONS + FUNCTIONS + HELPERS
            + "void main() {\n"
            + " vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + " texel = color.rgb;\n"
            + ADJUSTMENTS
            + " gl_FragColor = vec4(texel, color.a * alpha);\n"
            + "}\n";

    /**
     * The camera picture (an external texture) through the layers; TOKEN_SAMPLER takes one of
     * the two sampling functions below.
     */
    public static final String FILTER_TEMPLATE = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + DECLARATIONS + FUNCTIONS + HELPERS
            + TOKEN_SAMPLER + "\n"
            + "void main() {\n"
            + " texel = sampleInput(textureCoordinate);\n"
            + ADJUSTMENTS
            + " gl_FragColor = vec4(texel, alpha);\n"
            + "}\n";

    /**
     * Blends the texels around the point, as the texture's linear filter does.
     */
    public static final String LINEAR_SAMPLING = "vec3 sampleInput(vec2 coord) {\n"
            + " return texture2D(inputImageTexture, coord).rgb;\n"
            + "}\n";

    /**
     * Reads the one texel under the point: the point moves to the centre of its texel of the
     * picture, whose size in pixels is inputSize.
     */
    public static final String NEAREST_SAMPLING = "uniform vec2 inputSize;\n"
            + "vec3 sampleInput(vec2 coord) {\n"
            + " return texture2D(inputImageTexture, (floor(coord * inputSize) + 0.5) / inputSize).rgb;\n"
            + "}\n";

    private ShaderSnippets() {
    }
}
