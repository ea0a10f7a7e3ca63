package filter;

import android.graphics.Bitmap;

/**
 * A layer of the GL views: a shader piece, a frame, a background, a picked medium, a template. Each
 * family of implementers answers its own members, so every member has a default body.
 */
public interface FilterLayer {

    // shader pieces read by OpenGLOverlay
    default String getFunctions() {
        return null;
    }

    default String getUniforms() {
        return null;
    }

    default String[] getTextureNames() {
        return null;
    }

    /** The texture unit of the layer's first extra texture. */
    default int getFirstTextureUnit() {
        return 0;
    }

    // frames (FrameOverlay)
    default String getShaderSnippet() {
        return null;
    }

    default String getVertexSnippet() {
        return null;
    }

    default String getUniformSnippet() {
        return null;
    }

    default String getSetupSnippet() {
        return null;
    }

    default String[] getTexturePaths() {
        return null;
    }

    default int getLayerOrder() {
        return 0;
    }

    default Bitmap getThumbnail() {
        return null;
    }

    // backgrounds (BlurBackground)
    default int getType() {
        return 0;
    }

    default String getName() {
        return null;
    }

    default String getKey() {
        return null;
    }

    default String getCategory() {
        return null;
    }

    default String getThumbnailPath() {
        return null;
    }

    default Bitmap getPreviewBitmap() {
        return null;
    }

    // media (PathMediaItem)
    default String getSubtitle() {
        return null;
    }

    default String getTitle() {
        return null;
    }

    default String getSource() {
        return null;
    }

    default String getMimeType() {
        return null;
    }

    default String[] getPaths() {
        return null;
    }

    default int getDuration() {
        return 0;
    }

    // list rows (BaseUIHelper)
    default String getIconPath() {
        return null;
    }

    default Bitmap getIcon() {
        return null;
    }

    default CharSequence getLabel() {
        return null;
    }
}
