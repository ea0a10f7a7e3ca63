package ve;

/**
 * A sticker or text clip's editing state: whether it is locked in place, and its effect.
 */
public interface OverlayBase {
    void setLocked(boolean locked);

    int getEffectIndex();

    void setEffectIndex(int effectIndex);
}
