/*
 * Wraps a single file path as a media item. Only the path list and the thumbnail carry data; the
 * title, subtitle, source and MIME type are null, and the duration is zero. The thumbnail is
 * decoded on first request and reused afterwards.
 */
package app.media;

import android.graphics.Bitmap;

import util.AssetBitmaps;

public class PathMediaItem implements MediaItem {
    private final String path;
    private Bitmap thumbnail;

    public PathMediaItem(String path) {
        this.path = path;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public String getMimeType() {
        return null;
    }


    @Override
    public String[] getPaths() {
        // Builds a new one-element array on each call.
        return new String[] { path };
    }

    @Override
    public int getDuration() {
        return 0;
    }


    @Override
    public Bitmap getThumbnail() {
        // Decodes once, on first use, and caches the bitmap. If the decode yields null, the next
        // call tries again.
        if (thumbnail == null)
            thumbnail = AssetBitmaps.decode(path, 4);
        return thumbnail;
    }
}
