package com.android.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Export: YuvImage frames and an audio file encoded to an MP4 that the grabbers read back. */
@RunWith(RobolectricTestRunner.class)
public class FrameRecorderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesFramesAndAudioThatReadBack() throws Exception {
        File mp4 = tmp.newFile("export.mp4");
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        FrameRecorder recorder = new FrameRecorder();
        recorder.startEncoder(mp4.getPath(), true, 64, 48, 10, EncoderType.H264);
        YuvImage image = YuvImage.create(64, 48);
        for (int i = 0; i < colours.length; i++) {
            image.fillColor(colours[i]);
            recorder.record(i * 100_000L, image);
        }
        List<Double> progress = new ArrayList<>();
        recorder.setProgressListener(progress::add);
        recorder.recordAudio(FrameRecorderTest.class.getResource("/media/tone.wav").getPath());
        recorder.flush();
        recorder.release();
        image.release();
        assertEquals(1.0, progress.get(progress.size() - 1), 0.0);

        FrameGrabber audio = new FrameGrabber();
        audio.open(Uri.fromFile(mp4), MediaKind.AUDIO);
        assertEquals(44100, audio.getSampleRate());
        assertEquals(2, audio.getChannels());
        audio.release();
        FrameYuvGrabber grabber = new FrameYuvGrabber();
        grabber.open(Uri.fromFile(mp4), MediaKind.VIDEO);
        assertTrue(grabber.hasAudio());
        grabber.configureOutput(0f, 0, 0, 64, 48);
        for (int colour : colours) {
            int pixel = grabber.nextYuvImage().toBitmap().getPixel(32, 24);
            for (int shift = 0; shift < 24; shift += 8) assertEquals(colour >>> shift & 255, pixel >>> shift & 255, 6);
        }
        assertNull(grabber.nextYuvImage());
        grabber.release();
    }
}
