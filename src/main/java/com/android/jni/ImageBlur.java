/*
 * Blurs a Bitmap by a radius in native code, loading its library when the class initializes.
 */
package com.android.jni;

import android.graphics.Bitmap;

public final class ImageBlur {

    public static final native void blurBitMap(Bitmap bitmap, int radius);

    static {
        System.loadLibrary("image_blur");
    }

    private ImageBlur() {
    }
}
