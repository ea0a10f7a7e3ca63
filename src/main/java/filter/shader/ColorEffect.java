package filter.shader;

/**
 * A colour effect of the camera: GLSL statements that change the vec3 texel (see
 * shader.ShaderSnippets), or none for the plain picture, which a random pick passes over.
 */
public class ColorEffect implements GlEffect {
    private final String label;
    private final String functions;

    public ColorEffect(String label, String functions) {
        this.label = label;
        this.functions = functions;
    }

    @Override
    public String getFunctions() {
        return functions;
    }

    @Override
    public CharSequence getLabel() {
        return label;
    }

    /** The statements use no texture of their own. */
    @Override
    public int getCustomTextureId(int slot) {
        return -1;
    }

    /** The statements take no uniforms. */
    @Override
    public void applyEffect(int programId, int outputWidth, int outputHeight) {
    }

    @Override
    public boolean isExcludedFromRandom() {
        return functions == null;
    }
}
