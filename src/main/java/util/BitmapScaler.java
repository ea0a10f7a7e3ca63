package util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;

/**
 * Resizes, rotates and blurs bitmaps.
 */
public final class BitmapScaler {

    /**
     * The side that a background is shrunk to before it is stretched back, which blurs it.
     */
    private static final int BLUR_SIZE = 32;

    private BitmapScaler() {
    }

    /**
     * The bitmap shrunk so its longer side is maxSize; a smaller one is returned as it is.
     */
    public static Bitmap scale(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        return longer > maxSize ? scale(bitmap, (float) maxSize / longer, true, false) : bitmap;
    }

    /**
     * The bitmap scaled by factor (at least 1 x 1 px); with recycle, the source is recycled
     * when a new bitmap was made.
     */
    public static Bitmap scale(Bitmap bitmap, float factor, boolean filter, boolean recycle) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, filter);
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * The bitmap turned clockwise by degrees; at 0 it is returned as it is.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A background picture of exactly width x height from path (a Uri string or a file path):
     * centre-cropped to the frame's aspect, and blurred when blur is set. Null when it can't be
     * read.
     */
    public static Bitmap loadBackground(int width, int height, String path, boolean blur, StringBuilder log) {
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Bitmap source = BitmapDecoder.decodeSampled(uri, width * 2, height * 2);
        log.append(" loadBackground:").append(path).append(" blur:").append(blur);
        if (source == null) {
            log.append(" unreadable");
            return null;
        }
        // The largest centred part of the source with the frame's aspect.
        float frameRatio = (float) width / height;
        int cropWidth = Math.min(source.getWidth(), Math.round(source.getHeight() * frameRatio));
        int cropHeight = Math.min(source.getHeight(), Math.round(source.getWidth() / frameRatio));
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                (source.getHeight() - cropHeight) / 2, Math.max(1, cropWidth), Math.max(1, cropHeight));
        if (blur) {
            float factor = (float) BLUR_SIZE / Math.max(cropped.getWidth(), cropped.getHeight());
            cropped = scale(cropped, Math.min(factor, 1f), true, cropped != source);
        }
        Bitmap result = Bitmap.createScaledBitmap(cropped, width, height, true);
        log.append(" size:").append(result.getWidth()).append('x').append(result.getHeight());
        return result;
    }
}
