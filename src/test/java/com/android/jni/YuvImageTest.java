package com.android.jni;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frame composition through the native YuvImage: fill, scaled copy with clipping, masked blend. */
@RunWith(RobolectricTestRunner.class)
public class YuvImageTest {

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >>> shift & 255, actual >>> shift & 255, 3);
        }
    }

    @Test
    public void fillsScalesClipsAndBlends() {
        // A grey fill stays grey: the chroma offset is the neutral 128.
        YuvImage frame = YuvImage.create(16, 16);
        frame.fillColor(0xff808080);
        Bitmap grey = frame.toBitmap();
        assertEquals(Color.red(grey.getPixel(3, 3)), Color.green(grey.getPixel(3, 3)));
        assertEquals(Color.blue(grey.getPixel(3, 3)), Color.green(grey.getPixel(3, 3)));

        // An 8x8 white image stretched over (-4, 8)-(12, 24): only the part inside the frame lands.
        YuvImage white = YuvImage.create(8, 8);
        white.fillColor(Color.WHITE);
        frame.fillColor(Color.RED);
        YuvImage.copyAllAt(white, frame, new Rect(-4, 8, 12, 24));
        Bitmap copied = frame.toBitmap();
        assertColor(Color.RED, copied.getPixel(2, 2));
        assertColor(Color.WHITE, copied.getPixel(2, 12));
        assertColor(Color.RED, copied.getPixel(14, 12));

        // The mask is the alpha of an ARGB image whose left half is opaque.
        Bitmap overlay = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) overlay.setPixel(x, y, x < 4 ? Color.BLUE : Color.TRANSPARENT);
        }
        Bitmap mask = Bitmap.createBitmap(8, 8, Bitmap.Config.ALPHA_8);
        YuvImage.companion.extractAlpha(overlay, mask);
        frame.fillColor(Color.BLACK);
        YuvImage.blendImages(white, 0, 0, frame, 12, 0, mask, 0, 0);
        Bitmap blended = frame.toBitmap();
        assertColor(Color.WHITE, blended.getPixel(13, 2));
        assertColor(Color.BLACK, blended.getPixel(10, 2));
        assertColor(Color.BLACK, blended.getPixel(13, 10));
        frame.release();
        white.release();
    }
}
