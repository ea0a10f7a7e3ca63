package app.effect;

import java.util.ArrayList;
import java.util.List;

import app.sticker.model.EditableItem;

import mask.MaskRenderer;

/**
 * The collage templates, grouped by their number of cells. A template is named by the code
 * cells × 100 + its index in the group, so 302 is the third template of three cells.
 */
public class EffectPool {
    private static final float T = 1 / 3f, TT = 2 / 3f;
    /** Each template's cells, four values a cell: left, top, right, bottom. */
    private static final float[][][] TEMPLATES = {
            {},
            {{0, 0, 1, 1}},
            {{0, 0, .5f, 1, .5f, 0, 1, 1}, {0, 0, 1, .5f, 0, .5f, 1, 1}},
            {{0, 0, T, 1, T, 0, TT, 1, TT, 0, 1, 1}, {0, 0, 1, T, 0, T, 1, TT, 0, TT, 1, 1},
                    {0, 0, .5f, 1, .5f, 0, 1, .5f, .5f, .5f, 1, 1}},
            {{0, 0, .5f, .5f, .5f, 0, 1, .5f, 0, .5f, .5f, 1, .5f, .5f, 1, 1},
                    {0, 0, 1, .5f, 0, .5f, T, 1, T, .5f, TT, 1, TT, .5f, 1, 1}},
    };

    /** New templates of this many cells, each a layout whose getLayer() is that number; empty past the largest. */
    public static List<EditableItem> getGroup(int cells) {
        List<EditableItem> group = new ArrayList<>();
        if (cells > 0 && cells < TEMPLATES.length) {
            for (int i = 0; i < TEMPLATES[cells].length; i++) {
                group.add(new MaskRenderer(String.valueOf(cells * 100 + i), TEMPLATES[cells][i].clone()));
            }
        }
        return group;
    }
}
