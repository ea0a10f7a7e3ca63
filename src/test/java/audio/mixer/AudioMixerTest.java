/*
 * Exercises the mixer and the export task on bundled files. The first test pulls blocks from mix()
 * until it returns zero, then checks sample by sample that a cell without sound yields zeros, that
 * a half-volume part is half the loud one, and that sound reaches the final bytes. The other two
 * run the export task, which writes a WAV with a 44-byte header, and check that its length is set
 * by the cells that have sound.
 */
package audio.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.audio.AudioMixTask;
import model.AudioClip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mixer's rules on tone.wav (0.5 s): gaps, volumes and the ends of tracks. */
@RunWith(RobolectricTestRunner.class)
public class AudioMixerTest {

    /**
     * Builds a repeating cell clip from a resource file; hasAudio decides whether its sound is
     * mixed, and the end time bounds the range it plays.
     */
    private static AudioClip clip(String name, boolean hasAudio, int endMs, float volume) {
        AudioClip clip = new AudioClip();
        clip.setUri(Uri.fromFile(new File(AudioMixerTest.class.getResource("/media/" + name).getPath())));
        clip.setHasAudio(hasAudio);
        clip.setEndTimeMs(endMs);
        clip.setVolume(volume);
        clip.setRepeat(true);
        return clip;
    }

    private static short sample(ByteBuffer pcm, int pos) {
        // Clearing the low bit rounds an odd byte offset down to its sample, so offset 3 reads the
        // short at bytes 2 and 3.
        return pcm.getShort(pos & ~1);
    }

    @Test
    public void partsInTurnKeepTheirVolumesAroundASilentGapToTheLastByte() {
        AudioMixer mixer = new AudioMixer();
        // 0.3 s each: the tone, a cell without sound, the tone at half volume; 64 KiB blocks cut
        // across both ends of the gap.
        mixer.prepareFromSegments(Arrays.asList(clip("tone.wav", true, 300, 1f),
                clip("tone.wav", false, 300, 1f), clip("tone.wav", true, 300, 0.5f)), null, 1, false, false);
        mixer.init();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n;
        while ((n = mixer.mix()) > 0) {
            out.write(mixer.getBuffer(), 0, n);
        }
        // usToBytes converts a duration to PCM bytes: 0.3 s of 16-bit stereo at 44.1 kHz is 52920
        // bytes.
        int part = (int) AudioMixer.usToBytes(300_000);
        assertEquals(3 * part, out.size());
        ByteBuffer pcm = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        int loud = 0;
        // Walks the three parts in step, one 2-byte sample at a time.
        for (int pos = 0; pos < part; pos += 2) {
            assertEquals("gap at " + pos, 0, sample(pcm, part + pos));
            short first = sample(pcm, pos), last = sample(pcm, 2 * part + pos);
            // Integer division: for a first sample of 1001 the halved value is 500, so the last
            // may be 499 to 501.
            assertTrue("half volume at " + pos, Math.abs(first / 2 - last) <= 1);
            loud += Math.abs(first) > 1000 ? 1 : 0;
        }
        // More than an eighth of the first part's samples must exceed 1000 in magnitude, so the
        // tone was really mixed and the volume check cannot pass on silence.
        assertTrue(loud > part / 8);
        // Three samples 200 to 600 bytes before the end, ORed together: any non-zero one shows the
        // third part plays to its last bytes.
        assertNotEquals(0, sample(pcm, 3 * part - 200) | sample(pcm, 3 * part - 400) | sample(pcm, 3 * part - 600));
    }

    @Test(timeout = 20000)
    public void exportMixEndsBesideARepeatingCellWhoseSoundCannotBeDecoded() throws Exception {
        // The task must count the latch down even though one of its segments never becomes ready.
        CountDownLatch latch = new CountDownLatch(1);
        // clip.mp4 has no audio stream, so its segment never becomes ready.
        AudioMixTask task = new AudioMixTask(latch, Arrays.asList(clip("tone.wav", true, 400, 1f),
                clip("clip.mp4", true, 300, 1f)), null, 400, 1f, 1f);
        // call() runs the whole mix on the test thread and returns the WAV file; the test's
        // timeout catches a hang.
        File wav = task.call();
        assertEquals(0, latch.getCount());
        assertTrue(task.isDone());
        byte[] data = Files.readAllBytes(wav.toPath());
        assertEquals("RIFF", new String(data, 0, 4));
        // 0.4 s of PCM plus the 44-byte header: 70560 + 44 = 70604 bytes.
        assertEquals(44 + AudioMixer.usToBytes(400_000), data.length);
    }

    @Test
    public void exportMixIsLedByTheCellWithSoundBesideASilentCellTrimmedToItsEnd() throws Exception {
        // A cell without sound keeps 1.7..2 s of its take; the other plays the tone for 0.4 s.
        AudioClip silent = clip("clip.mp4", false, 2000, 1f);
        silent.setStartTimeMs(1700);
        // 2000 ms is requested, but the output follows the tone's 0.4 s rather than the requested
        // length or the silent cell's 0.3 s range.
        AudioMixTask task = new AudioMixTask(new CountDownLatch(1), Arrays.asList(silent, clip("tone.wav", true, 400, 1f)), null, 2000, 1f, 1f);
        assertEquals(44 + AudioMixer.usToBytes(400_000), task.call().length());
    }
}
