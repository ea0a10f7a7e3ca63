/*
 * Wraps a native YUV image of fixed width and height and offers copying, scaling, blending, color
 * filling and Bitmap conversion. Static methods on YuvImage forward to the single YuvImageOps
 * companion. The companion's public methods check arguments for null and pass source and
 * destination coordinates to the static natives. Copies between whole images or rectangles go
 * through nativeResizeTo, while plain copies go through nativeCopyTo at an offset. Images are
 * created only through the companion.
 */
package com.android.jni;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Rect;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import kotlin.math.MathKt;

public final class YuvImage {

    private int width;
    private int height;

    @Keep
    private long nativeContext;

    /**
     * Private, so images come only from YuvImageOps.create, which rejects zero sizes. The size
     * fields are set before native setup.
     */
    private YuvImage(int w, int h) {
        width = w;
        height = h;
        nativeSetup(w, h);
    }

    private static final native void nativeBlendTo(YuvImage from, int iX, int iY, YuvImage to, int rX, int rY, Bitmap mask, int mX, int mY);
    private static final native void nativeCopyTo(YuvImage from, YuvImage to, int rX, int rY);
    private final native void nativeFillColor(int y, int u, int v);
    private final native void nativeFromBitmap(Bitmap image);
    private final native void nativeToBitmap(Bitmap image);
    private static final native void nativeResizeTo(YuvImage from, int iX, int iY, int iW, int iH, YuvImage to, int rX, int rY, int rW, int rH);
    private static final native void nativeExtractAlpha(Bitmap image, Bitmap mask);

    private final native void nativeSetup(int width, int height);
    private final native void nativeRelease();

    /**
     * Each static helper here forwards to the matching companion method, which performs the null
     * checks.
     */
    public static final void blendImages(YuvImage from, int iX, int iY, YuvImage to, int rX, int rY, Bitmap mask, int mX, int mY) {
        companion.blend(from, iX, iY, to, rX, rY, mask, mX, mY);
    }

    public static final void copy(YuvImage from, YuvImage to) {
        companion.copy(from, to);
    }

    public static final void copyAt(YuvImage from, YuvImage to, Rect tr) {
        companion.copyAt(from, to, tr);
    }

    public static final YuvImage create(int w, int h) {
        return companion.create(w, h);
    }

    public static final YuvImage createFromBitmap(Bitmap image) {
        return companion.createFromBitmap(image);
    }

    public static final void copyRect(YuvImage from, Rect ir, YuvImage to) {
        companion.copyRect(from, ir, to);
    }

    public static final void resizeRect(YuvImage from, Rect ir, YuvImage to, Rect rr) {
        companion.resizeRect(from, ir, to, rr);
    }

    public static final void copyAll(YuvImage from, YuvImage to) {
        companion.copyAll(from, to);
    }

    public static final void copyAllAt(YuvImage from, YuvImage to, Rect tr) {
        companion.copyAllAt(from, to, tr);
    }

    /**
     * The packed color is converted to Y, U and V first, and its alpha channel is ignored.
     */
    public final void fillColor(int color) {
        int[] yuv = toYuv(color);
        nativeFillColor(yuv[0], yuv[1], yuv[2]);
    }

    public final void fromBitmap(Bitmap image) {
        Intrinsics.checkNotNullParameter(image, "bitmap");
        nativeFromBitmap(image);
    }

    /**
     * Kotlin's roundToInt rounds ties upward, e.g. 2.5 to 3 and -2.5 to -2, and throws on NaN.
     */
    private final int roundToInt(float value) {
        return MathKt.roundToInt(value);
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    /**
     * Only native state is freed here, and getWidth and getHeight keep returning the old size.
     */
    public final void release() {
        nativeRelease();
    }

    public final Bitmap toBitmap() {
        // The new bitmap takes this image's size before native code writes into it.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(image, "bitmap");
        fillBitmap(image);
        return image;
    }

    /**
     * Writes into the caller's bitmap, so unlike toBitmap no bitmap is allocated and sizes are not
     * compared here.
     */
    public final void fillBitmap(Bitmap image) {
        Intrinsics.checkNotNullParameter(image, "bitmap");
        nativeToBitmap(image);
    }

    /**
     * Reads the first three rows of ColorMatrix's 4x5 row-major RGB-to-YUV matrix, at indexes 0-2,
     * 5-7 and 10-12. The offset column is unused, so black (0,0,0) gives Y 0, U 128, V 128.
     */
    private final int[] toYuv(int color) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setRGB2YUV();
        float[] matrix = colorMatrix.getArray();
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int[] yuv = new int[3];
        yuv[0] = roundToInt(matrix[0]*r + matrix[1]*g + matrix[2]*b);
        // U and V are offset by 128. Example: white (255,255,255) gives Y 255, U 128, V 128.
        yuv[1] = roundToInt(matrix[5]*r + matrix[6]*g + matrix[7]*b) + 128;
        yuv[2] = roundToInt(matrix[10]*r + matrix[11]*g + matrix[12]*b) + 128;

        return yuv;
    }

    /**
     * The copy is a new native image of the same size, filled by copying at offset 0,0.
     */
    public final YuvImage duplicate() {
        var dup = companion.create(width, height);
        companion.copy(this, dup);
        return dup;
    }

    /**
     * Unlike YuvImageOps.extractAlpha, this static skips the null checks and calls native code
     * directly.
     */
    public static final void extractAlpha(Bitmap bitmap, Bitmap alphaBitmap) {
        nativeExtractAlpha(bitmap, alphaBitmap);
    }

    /**
     * Holds the checked form of each image operation. Its private Impl methods are the only
     * callers of the resize, copy and blend natives.
     */
    public static final class YuvImageOps {

        private final void blendImpl(YuvImage from, int iX, int iY, YuvImage to, int rX, int rY, Bitmap mask, int mX, int mY) {
            nativeBlendTo(from, iX, iY, to, rX, rY, mask, mX, mY);
        }

        private final void copyImpl(YuvImage from, YuvImage to, int rX, int rY) {
            nativeCopyTo(from, to, rX, rY);
        }

        private final void resizeImpl(YuvImage from, int iX, int iY, int iW, int iH, YuvImage to, int rX, int rY, int rW, int rH) {
            nativeResizeTo(from, iX, iY, iW, iH, to, rX, rY, rW, rH);
        }

        private final void extractAlphaImpl(Bitmap bitmap, Bitmap alphaBitmap) {
            // Routes back through the static YuvImage.extractAlpha, which reaches
            // nativeExtractAlpha.
            YuvImage.extractAlpha(bitmap, alphaBitmap);
        }

        private YuvImageOps() {
        }

        public final void copyAll(YuvImage from, YuvImage to) {
            Intrinsics.checkNotNullParameter(from, "srcYuv");
            Intrinsics.checkNotNullParameter(to, "dstYuv");
            // Passes both full rectangles, e.g. a 640x360 source and a 1280x720 destination give
            // 0,0,640,360 and 0,0,1280,720.
            resizeImpl(from, 0, 0, from.getWidth(), from.getHeight(), to, 0, 0, to.getWidth(), to.getHeight());
        }

        public final void copyAllAt(YuvImage from, YuvImage to, Rect tr) {
            Intrinsics.checkNotNullParameter(from, "srcYuv");
            Intrinsics.checkNotNullParameter(to, "dstYuv");
            Intrinsics.checkNotNullParameter(tr, "dstRect");
            // tr is passed as left, top, width and height, e.g. Rect(10,20,110,70) gives 10,20
            // with size 100x50.
            resizeImpl(from, 0, 0, from.getWidth(), from.getHeight(), to, tr.left, tr.top, tr.width(), tr.height());
        }

        public final void resizeRect(YuvImage from, Rect ir, YuvImage to, Rect rr) {
            Intrinsics.checkNotNullParameter(from, "srcYuv");
            Intrinsics.checkNotNullParameter(ir, "srcRect");
            Intrinsics.checkNotNullParameter(to, "dstYuv");
            Intrinsics.checkNotNullParameter(rr, "dstRect");
            resizeImpl(from, ir.left, ir.top, ir.width(), ir.height(), to, rr.left, rr.top, rr.width(), rr.height());
        }

        public final void copyRect(YuvImage from, Rect ir, YuvImage to) {
            Intrinsics.checkNotNullParameter(from, "srcYuv");
            Intrinsics.checkNotNullParameter(ir, "srcRec");
            Intrinsics.checkNotNullParameter(to, "dstYuv");
            // The source rectangle goes to the whole destination image, not to its origin at the
            // source size.
            resizeImpl(from, ir.left, ir.top, ir.width(), ir.height(), to, 0, 0, to.getWidth(), to.getHeight());
        }

        public final void extractAlpha(Bitmap bitmap, Bitmap alphaBitmap) {
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            Intrinsics.checkNotNullParameter(alphaBitmap, "alphaBitmap");
            extractAlphaImpl(bitmap, alphaBitmap);
        }

        public final YuvImage createFromBitmap(Bitmap image) {
            Intrinsics.checkNotNullParameter(image, "bitmap");
            // A recycled bitmap is rejected before any native image is created.
            if (image.isRecycled()) {
                throw new RuntimeException("Invalid bitmap");
            }
            YuvImage yuv = create(image.getWidth(), image.getHeight());
            yuv.fromBitmap(image);
            return yuv;
        }

        public final YuvImage create(int w, int h) {
            // Only a side of exactly zero is rejected, and the check runs before native setup.
            if (w == 0 || h == 0) {
                throw new RuntimeException("Invalid size");
            }
            return new YuvImage(w, h);
        }

        public final void blend(YuvImage from, int iX, int iY, YuvImage to, int rX, int rY, Bitmap mask, int mX, int mY) {
            Intrinsics.checkNotNullParameter(from, "srcYuv");
            Intrinsics.checkNotNullParameter(to, "dstYuv");
            Intrinsics.checkNotNullParameter(mask, "maskImage");
            blendImpl(from, iX, iY, to, rX, rY, mask, mX, mY);
        }

        public final void copy(YuvImage from, YuvImage to) {
            Intrinsics.checkNotNullParameter(from, "srcYuv");
            Intrinsics.checkNotNullParameter(to, "dstYuv");
            // The copy lands at offset 0,0 of the destination and no size is passed, unlike the
            // resize path.
            copyImpl(from, to, 0, 0);
        }

        public final void copyAt(YuvImage from, YuvImage to, Rect tr) {
            Intrinsics.checkNotNullParameter(from, "srcYuv");
            Intrinsics.checkNotNullParameter(to, "dstYuv");
            Intrinsics.checkNotNullParameter(tr, "dstRect");
            // Only tr.left and tr.top are used, so the rectangle's size has no effect.
            copyImpl(from, to, tr.left, tr.top);
        }
    }

    /**
     * Created in the static initializer, so it exists once the class is initialized and is shared
     * by every static helper and by FrameYuvGrabber.
     */
    public static final YuvImageOps companion;

    static {
        companion = new YuvImageOps();
    }
}
