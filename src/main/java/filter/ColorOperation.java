package filter;

/**
 * A colour filter of the editor's cells: GLSL statements that change the vec3 texel (see
 * shader.ShaderSnippets), or none for the plain picture.
 */
public class ColorOperation implements FilterLayer {
    private final String label;
    private final String functions;

    public ColorOperation(String label, String functions) {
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
}
