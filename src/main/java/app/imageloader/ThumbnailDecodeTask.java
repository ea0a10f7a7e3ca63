/*
 * Decodes thumbnail bitmaps for the AsyncLoader base class, which is built from the context and
 * size. The payload is an Object array whose first element picks the source.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import loader.AsyncLoader;

import util.BitmapLoader;
import util.TimeUtils;

/**
 * Background job to decode thumbnail
 */
public class ThumbnailDecodeTask extends AsyncLoader {

    public ThumbnailDecodeTask(Context context, int size, BitmapFactory.Options options) {
        super(context, size);
    }

    @Override
    protected Bitmap decode(Object payload) {
        Object[] params = (Object[]) payload;
        int mode = (int) params[0];
        // Modes 0 and 1 turn the long in params[1] into a Uri with flag false or true, then decode
        // with that same flag. Mode 2 returns the bitmap already in params[1]; any other mode
        // returns null.
        switch (mode) {
            case 0:
                return BitmapLoader.decodeUri(
                        TimeUtils.toUri((long) params[1], false),
                        false);

            case 1:
                return BitmapLoader.decodeUri(
                        TimeUtils.toUri((long) params[1], true),
                        true);

            case 2:
                return (Bitmap) params[1];

            default:
                return null;
        }
    }
}
