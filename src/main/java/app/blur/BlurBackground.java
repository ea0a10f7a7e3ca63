/*
 * A blur background option that is either a bundled asset addressed by index or an image given by
 * URI, with an optional file path. The index constructor leaves fromUri false and the item
 * unselected, so thumbnail and texture paths are built from the index. The URI constructors set
 * fromUri true and start selected.
 */
package app.blur;

import android.graphics.Bitmap;
import android.net.Uri;

import util.BitmapDecoder;
import util.BitmapScaler;

import java.io.File;

public class BlurBackground implements BackgroundItem {

    private int index;
    private boolean selected;
    private final boolean fromUri;
    private String path;
    private Uri uri;

    public BlurBackground(int index) {
        this.index = index;
        fromUri = false;
    }

    public BlurBackground(Uri uri) {
        this(null, uri);
    }

    /**
     * True only for a non-null path containing "/gradientbg" anywhere, e.g.
     * "/data/gradientbg/1.png"; null yields false.
     */
    public static boolean isGradientPath(String path) {
        return path != null && path.contains("/gradientbg");
    }

    public BlurBackground(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
        this.selected = true;
        fromUri = true;
    }

    @Override // filter.FilterLayer
    public int getType() {
        return 0;
    }

    @Override // filter.FilterLayer
    public String getName() {
        return null;
    }

    @Override // filter.FilterLayer
    public String getKey() {
        return null;
    }

    @Override // filter.FilterLayer
    public String getCategory() {
        return null;
    }

    @Override // filter.FilterLayer
    public String getThumbnailPath() {
        // A URI item with a file path gets null, one without a path gets the shared blur
        // thumbnail, and an index item with index 3 gets "thumbs/blurbg/3.png".
        if (fromUri) {
            if (path != null) {
                return null;
            }
            return "thumbs/blurbg/blur.png";
        }
        return "thumbs/blurbg/" + index + ".png";
    }

    public int getIndex() {
        return index;
    }

    @Override // app.blur.BackgroundItem
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override // filter.FilterLayer
    public Bitmap getPreviewBitmap() {
        // Index-based items never set path, so they always return null here.
        if (path == null) {
            return null;
        }
        // The file is decoded within 200 by 200 before being handed to the scaler with the
        // argument 5.
        return BitmapScaler.scale(BitmapDecoder.decode(Uri.fromFile(new File(path)), 200, 200), 5);
    }

    @Override // filter.FilterLayer
    public String[] getTexturePaths() {
        if (fromUri) {
            // A URI item's single texture is the URI string itself; an index item with index 3
            // uses "textures/blurbg/3.jpg".
            return new String[]{uri.toString()};
        }
        return new String[]{"textures/blurbg/" + index + ".jpg"};
    }

    @Override // app.blur.BackgroundItem
    public boolean isGradientUri() {
        // Tests only the URI's path component, so "/gradientbg" in the query or host does not
        // count.
        return uri != null && isGradientPath(uri.getPath());
    }

    @Override // app.blur.BackgroundItem
    public boolean isFromUri() {
        return fromUri;
    }

    @Override // app.blur.BackgroundItem
    public Uri getUri() {
        return uri;
    }
}
