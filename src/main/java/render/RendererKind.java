package render;

/**
 * The kind of GL driver a view runs on, from its renderer name: a software renderer, or a GPU.
 */
public enum RendererKind {
    GPU, SOFTWARE;

    /** An empty or unknown name counts as a GPU. */
    public static RendererKind fromRenderer(String glRenderer) {
        String name = glRenderer == null ? "" : glRenderer.toLowerCase();
        return name.contains("llvmpipe") || name.contains("swiftshader") || name.contains("software") ? SOFTWARE : GPU;
    }
}
