package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import app.util.AppContextHolder;

/**
 * Bitmaps from the app's assets (thumbnails, textures, frames).
 */
public final class AssetBitmaps {

    private AssetBitmaps() {
    }

    public static Bitmap load(String assetPath) {
        return decode(assetPath, (BitmapFactory.Options) null);
    }

    public static Bitmap loadAsset(String assetPath) {
        return load(assetPath);
    }

    /**
     * An asset Uri (file:///android_asset/...).
     */
    public static Bitmap load(Uri uri) {
        return load(TimeUtils.assetPath(uri));
    }

    /**
     * An asset Uri, or any other image Uri, at full size.
     */
    public static Bitmap loadFromUri(Uri uri) {
        return TimeUtils.isAsset(uri) ? load(uri) : BitmapDecoder.decodeSampled(uri, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * The asset shrunk to at most maxWidth wide.
     */
    public static Bitmap loadScaled(String assetPath, int maxWidth) {
        Bitmap bitmap = load(assetPath);
        if (bitmap == null || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        return BitmapScaler.scale(bitmap, (float) maxWidth / bitmap.getWidth(), true, true);
    }

    /**
     * The asset subsampled by sampleSize (2 gives half the width and height).
     */
    public static Bitmap decode(String assetPath, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decode(assetPath, options);
    }

    static Bitmap decode(String assetPath, BitmapFactory.Options options) {
        try (InputStream in = AppContextHolder.getContext().getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
