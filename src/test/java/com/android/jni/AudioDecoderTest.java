package com.android.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mixer's PCM source: any audio decoded to 16-bit stereo 44.1 kHz, or no file at all. */
@RunWith(RobolectricTestRunner.class)
public class AudioDecoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String media(String name) {
        return AudioDecoderTest.class.getResource("/media/" + name).getPath();
    }

    @Test
    public void decodesToStereo44kPcm() throws Exception {
        File pcm = tmp.newFile("tone.pcm");
        // tone.wav holds 0.5 s of 8 kHz mono: 22050 stereo frames of 4 bytes.
        AudioDecoder.companion.decode(media("tone.wav"), pcm.getPath(), 0L, -1L);
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(pcm.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(88200, data.limit());
        short left = data.getShort(4 * 1000), right = data.getShort(4 * 1000 + 2);
        assertEquals(left, right);
    }

    @Test
    public void leavesNoFileWhenThereIsNoAudio() {
        File pcm = new File(tmp.getRoot(), "clip.pcm");
        try {
            AudioDecoder.companion.decode(media("clip.mp4"), pcm.getPath(), 0L, -1L);
            fail();
        } catch (RuntimeException e) {
            assertFalse(pcm.exists());
        }
    }
}
