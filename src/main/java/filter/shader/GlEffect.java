package filter.shader;

import filter.FilterLayer;

/**
 * A filter layer that sets its own uniforms and may bring textures of its own.
 */
public interface GlEffect extends FilterLayer {
    /** The texture of the given 1-based slot, or -1 when the layer has no more. */
    int getCustomTextureId(int slot);

    void applyEffect(int programId, int outputWidth, int outputHeight);

    boolean isExcludedFromRandom();
}
