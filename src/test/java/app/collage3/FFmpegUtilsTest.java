/*
 * Checks the probing and frame-grabbing helpers against two bundled media files, loaded from the
 * test classpath as file URIs. One test reads the video's size, duration and frame rate, then
 * grabs a frame by timestamp and checks one pixel's colour. The other reads the tone's audio
 * parameters and shows that a file without a video stream still counts as valid but probes with no
 * video, with the reason written into the debug buffer.
 */
package app.collage3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import app.media2.AudioTrackInfo;
import app.media2.VideoTrackInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Probing and thumbnails through the native grabber. clip.mp4: 64x48 H.264 at 10 fps, five frames
 * red, green, blue, yellow, black with a white top-left quarter; tone.wav: 0.5 s of 8 kHz mono.
 */
@RunWith(RobolectricTestRunner.class)
public class FFmpegUtilsTest {

    /**
     * Resolves a resource under /media on the test classpath to a file URI; a missing file makes
     * getResource return null and fails here with a NullPointerException.
     */
    private static Uri media(String name) {
        return Uri.fromFile(new File(FFmpegUtilsTest.class.getResource("/media/" + name).getPath()));
    }

    @Test
    public void probesVideoAndGrabsTheFrameAtATime() {
        VideoTrackInfo info = FFmpegUtils.probeVideo(media("clip.mp4"), new StringBuilder());
        assertTrue(info.hasVideo);
        assertEquals(64f, info.width, 0f);
        assertEquals(48f, info.height, 0f);
        // Five frames at 10 fps give 500 ms.
        assertEquals(500, info.durationMs);
        assertEquals(10.0, info.frameRate, 0.01);

        // The time is in microseconds: 200_000 is 0.2 s, the third frame at 10 fps, which is the
        // blue one.
        Bitmap frame = FFmpegUtils.grabFrame(media("clip.mp4"), 200_000L, new StringBuilder());
        assertEquals(64, frame.getWidth());
        // (48, 36) lies in the bottom-right quarter, away from the white top-left quarter, so it
        // shows the frame's own colour; the thresholds leave room for H.264 loss.
        int pixel = frame.getPixel(48, 36);
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 240 && Color.red(pixel) < 15 && Color.green(pixel) < 15);
    }

    @Test
    public void probesAudioAndRejectsWhatHasNoVideo() {
        AudioTrackInfo audio = FFmpegUtils.probeAudio(media("tone.wav"), new StringBuilder());
        assertEquals(1, audio.channelCount);
        assertEquals(8000, audio.sampleRate);
        assertEquals(500_000L, audio.durationUs);
        // The first part of the returned pair is the verdict; an audio-only file passes.
        assertTrue(FFmpegUtils.isValidFile(media("tone.wav"), new StringBuilder()).first);

        StringBuilder debug = new StringBuilder();
        assertFalse(FFmpegUtils.probeVideo(media("tone.wav"), debug).hasVideo);
        assertTrue(debug.toString(), debug.toString().contains("av_find_best_stream failed"));
    }
}
