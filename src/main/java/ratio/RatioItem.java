package ratio;

import filter.FilterLayer;

/**
 * A width-to-height ratio of the editor's preview and of the exported video.
 */
public class RatioItem implements FilterLayer {
    private final String label;
    private final float ratio;

    public RatioItem(String label, float ratio) {
        this.label = label;
        this.ratio = ratio;
    }

    /** Width over height. */
    public float getRatio() {
        return ratio;
    }

    @Override
    public CharSequence getLabel() {
        return label;
    }
}
