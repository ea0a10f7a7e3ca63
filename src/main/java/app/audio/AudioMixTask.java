package app.audio;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import app.media2.AudioTrackInfo;
import util.FileUtils;
import audio.mixer.AudioMixer;
import logging.Logger;
import model.AudioClip;

/**
 * Mixes an export's sound into a WAV file (16-bit stereo 44.1 kHz): the cells' audio, played at
 * once as the cells are, and the music, each scaled by its share of the volume and cut to the
 * video's length. It decodes first and then counts the export's latch down, so isDone tells the
 * encoder whether there is sound to record; call returns the file, or null without sound.
 */
public class AudioMixTask implements Callable<File> {
    private final CountDownLatch latch;
    private final List<AudioClip> clips = new ArrayList<>();
    private final AudioTrackInfo music;
    private final long durationMs;
    private final AudioMixer mixer = new AudioMixer();
    private final StringBuilder log = new StringBuilder();
    private volatile boolean done;
    private volatile int waitSeconds;

    public AudioMixTask(CountDownLatch latch, List<AudioClip> audioTracks, AudioTrackInfo musicTrack, long durationMs, float audioVolume, float musicVolume) {
        this.latch = latch;
        // Copies, so the export may sort and read its own cells meanwhile.
        if (audioTracks != null) {
            for (AudioClip clip : audioTracks) {
                AudioClip copy = copy(clip, AudioClip.CREATOR);
                copy.setVolume(clip.getVolume() * audioVolume);
                clips.add(copy);
            }
        }
        music = musicTrack == null || !musicTrack.hasAudio ? null : copy(musicTrack, AudioTrackInfo.CREATOR);
        if (music != null) {
            music.volume *= musicVolume;
        }
        this.durationMs = durationMs;
    }

    private static <T extends Parcelable> T copy(T item, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Override
    public File call() throws IOException {
        try {
            mixer.prepareFromSegments(clips, music, 2, false, false);
            mixer.init();
            done = mixer.hasTracks();
            waitSeconds = mixer.getWaitTime();
        } catch (RuntimeException e) {
            // Nothing with sound to lead the mix.
            log.append(" prepare:").append(e.getMessage());
        } finally {
            latch.countDown();
        }
        if (!done) {
            mixer.release();
            return null;
        }
        File file = FileUtils.getCacheFile("mixed_audio.wav", true);
        long maxBytes = durationMs > 0 ? AudioMixer.usToBytes(durationMs * 1000) : Long.MAX_VALUE;
        long written = 0;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[44]);
            int n;
            while (written < maxBytes && (n = mixer.mix()) > 0) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new IOException("cancelled");
                }
                n = (int) Math.min(n, maxBytes - written);
                out.write(mixer.getBuffer(), 0, n);
                written += n;
            }
        } finally {
            mixer.release();
            log.append(" mixed:").append(written);
        }
        writeHeader(file, written);
        return file;
    }

    /** The RIFF/WAVE header of 16-bit stereo 44.1 kHz PCM of the given size. */
    private static void writeHeader(File file, long dataBytes) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt((int) dataBytes);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.write(header.array());
        }
    }

    /**
     * True once decoded with sound to record.
     */
    public boolean isDone() {
        return done;
    }

    public void logResult() {
        Logger.log("AudioMixTask", "done:" + done + log);
    }

    /**
     * Seconds to wait for the mix: half the sound's length, at least 180.
     */
    public int getWaitSeconds() {
        return waitSeconds;
    }
}
