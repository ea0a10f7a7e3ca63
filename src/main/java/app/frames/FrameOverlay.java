/*
 * Provides a filter layer that lays a PNG frame over the image. The shader snippet blends a sample
 * of inputImageTexture1 into texel using that sample's alpha, and the frame's texture and
 * thumbnail paths are both built from the name passed in. The thumbnail is loaded on first request
 * and kept.
 */
package app.frames;

import android.graphics.Bitmap;

import filter.FilterLayer;

import util.AssetBitmaps;

/**
 * Frame overlay filter
 */
public class FrameOverlay implements FilterLayer {
    private String frameName;
    private Bitmap thumbnail;

    public FrameOverlay(String frameName) {
        this.frameName = frameName;
    }

    @Override
    public String getShaderSnippet() {
        // mix weights by the frame alpha: 0 keeps texel, 1 replaces it with the frame colour, and
        // 0.25 gives 75% image plus 25% frame.
        return " vec3 frame= texture2D(inputImageTexture1, textureCoordinate).rgb;\n"
                + " float frameAlpha= texture2D(inputImageTexture1, textureCoordinate).a;\n"
                + " texel= mix(texel, frame, frameAlpha);\r\n";
    }

    @Override
    public String getVertexSnippet() {
        return null;
    }

    @Override
    public String getUniformSnippet() {
        return null;
    }

    @Override
    public String getSetupSnippet() {
        return null;
    }

    @Override
    public String[] getTexturePaths() {
        // A frame named wood gives "textures/frames/wood.png".
        return new String[]{"textures/frames/" + frameName + ".png"};
    }

    @Override
    public int getLayerOrder() {
        return 1;
    }

    @Override
    public Bitmap getThumbnail() {
        // Once a load succeeds the bitmap is cached; a null result is retried on the next call.
        if (thumbnail == null) {
            thumbnail = AssetBitmaps.load("thumbs/frames/" + frameName + ".png");
        }
        return thumbnail;
    }
}
