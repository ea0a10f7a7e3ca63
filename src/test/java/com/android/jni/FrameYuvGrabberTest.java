package com.android.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Decoding video frames to YUV for the collage: clip.mp4 as in FFmpegUtilsTest. */
@RunWith(RobolectricTestRunner.class)
public class FrameYuvGrabberTest {

    private static FrameYuvGrabber open(float rotation, int x, int y, int w, int h) throws Exception {
        FrameYuvGrabber grabber = new FrameYuvGrabber();
        grabber.open(Uri.fromFile(new File(FrameYuvGrabberTest.class.getResource("/media/clip.mp4").getPath())), MediaKind.VIDEO);
        grabber.configureOutput(rotation, x, y, w, h);
        return grabber;
    }

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >>> shift & 255, actual >>> shift & 255, 6);
        }
    }

    @Test
    public void givesFrameTimesInMicrosecondsAndStartsOverAfterTheEnd() throws Exception {
        FrameYuvGrabber grabber = open(0f, 0, 0, 64, 48);
        for (long i = 0; i < 5; i++) {
            grabber.nextYuvImage();
            assertEquals(i * 100_000L, grabber.getPosition());
        }
        assertNull(grabber.nextYuvImage());
        assertEquals(-1L, grabber.getPosition());
        grabber.seek(0L);
        assertColor(Color.RED, grabber.nextYuvImage().toBitmap().getPixel(48, 36));
        grabber.release();
    }

    @Test
    public void cropsThenTurnsAQuarterClockwise() throws Exception {
        // The left half, white above red, turned right: white on the right, red on the left.
        FrameYuvGrabber grabber = open(90f, 0, 0, 32, 48);
        Bitmap frame = grabber.nextYuvImage().toBitmap();
        assertEquals(48, frame.getWidth());
        assertEquals(32, frame.getHeight());
        assertColor(Color.WHITE, frame.getPixel(40, 16));
        assertColor(Color.RED, frame.getPixel(8, 16));
        grabber.release();
    }
}
