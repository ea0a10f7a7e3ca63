/*
 * Extends the frame grabber to deliver frames as one ARGB_8888 Bitmap that it allocates itself.
 * allocateBitmap creates the bitmap and registers it and its size with native code. nextBitmap
 * advances decoding and hands back that same bitmap until the end, and release recycles it after
 * the base release.
 */
package com.android.jni;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class FrameBitmapGrabber extends FrameGrabber {

    private Bitmap bitmap;
    private boolean ownsBitmap;

    @Override
    native protected void nativeSetup();
    native private void nativeSetupBitmap(Bitmap bitmap);
    native private void nativeSetupFilters(int width, int height);

    @Override
    public void release() {
        super.release();
        if (ownsBitmap) {
            if (bitmap != null) bitmap.recycle();
        }
    }

    public final Bitmap nextBitmap() {
        setPosition(nativeNext());
        // A nativeNext result of -1 marks the end of frames, so null is returned instead of the
        // bitmap.
        if (getPosition() == -1L) {
            return null;
        } else {
            return bitmap;
        }
    }

    public final void allocateBitmap(int dstWidth, int dstHeight) {
        bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        ownsBitmap = true;
        Intrinsics.checkNotNull(bitmap);
        nativeSetupBitmap(bitmap);
        nativeSetupFilters(dstWidth, dstHeight);
    }
}
