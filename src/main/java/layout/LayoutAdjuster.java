package layout;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.Config;
import app.frames.FrameOverlay;

import filter.FilterLayer;
import filter.shader.ColorEffect;

import render.RendererKind;

import ratio.RatioItem;

/**
 * Sizes views to the largest box of a width-to-height ratio that fits a given space.
 */
public class LayoutAdjuster {

    /** Fits the views into width × height of the container at the ratio (width over height). */
    public static void adjust(View container, float width, float height, float ratio, View... views) {
        if (width <= 0 || height <= 0 || ratio <= 0) {
            return;
        }
        int w = Math.round(Math.min(width, height * ratio));
        int h = Math.round(w / ratio);
        for (View view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.width = w;
                params.height = h;
                view.setLayoutParams(params);
            }
        }
    }

    public static void adjustToRatio(ViewGroup group, float ratio, View[] views) {
        adjust(group, group.getWidth(), group.getHeight(), ratio, views);
    }

    public static void fitPreview(ViewGroup root, float ratio, Config view) {
        adjust(root, root.getWidth(), root.getHeight(), ratio, view);
    }

    public static void adjustSurface(ViewGroup container, float ratio, Config view) {
        adjust(container, container.getWidth(), container.getHeight(), ratio, view);
    }

    /** The editor's preview ratios; the first, 1:1, is the default. */
    public static List<FilterLayer> getRatioItems() {
        return Arrays.asList(new RatioItem("1:1", 1f), new RatioItem("4:5", 4f / 5), new RatioItem("3:4", 3f / 4),
                new RatioItem("9:16", 9f / 16), new RatioItem("4:3", 4f / 3), new RatioItem("16:9", 16f / 9));
    }

    /** The editor's colour filters: the camera's colour effects. */
    public static List<FilterLayer> getOperations(boolean withEffects, boolean withFrames) {
        return loadEffects();
    }

    /** The frames under the assets' textures/frames, by name. */
    public static List<FilterLayer> loadAssetOperations(AssetManager assets) {
        List<FilterLayer> frames = new ArrayList<>();
        try {
            String[] names = assets.list("textures/frames");
            for (String name : names == null ? new String[0] : names) {
                if (name.endsWith(".png")) {
                    frames.add(new FrameOverlay(name.substring(0, name.length() - 4)));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frames;
    }

    /**
     * The camera's colour effects; the first leaves the picture as it is. A software renderer
     * gets that one alone, and no further sets are kept.
     */
    public static List<FilterLayer> loadOperations(boolean withEffects, RendererKind kind) {
        List<FilterLayer> effects = loadEffects();
        return kind == RendererKind.SOFTWARE ? effects.subList(0, 1) : effects;
    }

    public static List<FilterLayer> loadEffects() {
        return Arrays.asList(new ColorEffect("None", null),
                new ColorEffect("Mono", " texel = vec3(luminance(texel));\n"),
                new ColorEffect("Sepia", " texel = vec3(luminance(texel)) * vec3(1.07, 0.74, 0.43);\n"),
                new ColorEffect("Warm", " texel += vec3(0.08, 0.02, -0.08);\n"),
                new ColorEffect("Cool", " texel += vec3(-0.06, 0.0, 0.08);\n"),
                new ColorEffect("Invert", " texel = 1.0 - texel;\n"));
    }

    /** The frames of the app's assets, as the camera view's stickers. */
    public static List<FilterLayer> loadLayers(Context context) {
        return loadAssetOperations(context.getAssets());
    }
}
