package util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.AppContextHolder;
import reporting.ErrorReporter;

/**
 * Decodes images from Uris at a bounded size, and saves bitmaps to files.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * The image scaled to fit within width x height, keeping its aspect; null when it can't be
     * read.
     */
    public static Bitmap decode(Uri uri, int width, int height) {
        Bitmap bitmap = decodeSampled(uri, width * 2, height * 2);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return scale < 1f ? BitmapScaler.scale(bitmap, scale, true, true) : bitmap;
    }

    /**
     * The image subsampled by the smallest power of two that fits it within width x height;
     * null when it can't be read.
     */
    public static Bitmap decodeSampled(Uri uri, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return decodeStream(uri, options);
    }

    static int sampleSize(int outWidth, int outHeight, int width, int height) {
        int sample = 1;
        while (outWidth / sample > width || outHeight / sample > height) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap decodeStream(Uri uri, BitmapFactory.Options options) {
        if (TimeUtils.isAsset(uri)) {
            return AssetBitmaps.decode(TimeUtils.assetPath(uri), options);
        }
        if (TimeUtils.isLocalFile(uri)) {
            return BitmapFactory.decodeFile(uri.getPath(), options);
        }
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    /**
     * Writes the bitmap to path: PNG for a .png name, JPEG otherwise.
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        boolean png = path.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot encode " + path);
            }
        }
    }
}
