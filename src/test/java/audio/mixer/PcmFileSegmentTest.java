/*
 * Checks one mixer segment on a file with audio and one on a file without. prepare() decodes the
 * source, after which isReady, getDurationUs and repeated read calls give the chosen range as PCM.
 * read returns a byte count and ends the drain with zero or less. A source with no audio stays not
 * ready and yields no bytes.
 */
package audio.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A mixer segment decodes its source once to 16-bit stereo 44.1 kHz PCM and plays its range of it. */
@RunWith(RobolectricTestRunner.class)
public class PcmFileSegmentTest {

    private static Uri media(String name) {
        return Uri.fromFile(new File(PcmFileSegmentTest.class.getResource("/media/" + name).getPath()));
    }

    /**
     * Drains the segment in 64 KiB reads until read returns zero or less.
     */
    private static byte[] readAll(PcmFileSegment segment) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int n; (n = segment.read(buffer, 0)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Test
    public void playsItsRangeOfTheDecodedAudio() {
        // tone.wav is 0.5 s of 8 kHz mono; from 0.1 s to its end is 0.4 s, 70560 bytes.
        PcmFileSegment segment = new PcmFileSegment(0, media("tone.wav"), 100_000L, -1L, 1f, false);
        segment.prepare();
        assertTrue(segment.isReady());
        assertEquals(400_000L, segment.getDurationUs());
        ByteBuffer pcm = ByteBuffer.wrap(readAll(segment)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(AudioMixer.usToBytes(400_000L), pcm.limit());
        // 4000 is a multiple of 4, so the shorts at 4000 and 4002 are the left and right channels
        // of one frame; mono input spread to stereo makes them equal.
        assertEquals(pcm.getShort(4000), pcm.getShort(4002));
        segment.destroy();
    }

    @Test
    public void aSourceWithoutAudioIsNotReady() {
        // clip.mp4 has no audio stream, so prepare has nothing to decode.
        PcmFileSegment segment = new PcmFileSegment(0, media("clip.mp4"), 0L, -1L, 1f, false);
        segment.prepare();
        assertFalse(segment.isReady());
        assertEquals(0, readAll(segment).length);
    }
}
