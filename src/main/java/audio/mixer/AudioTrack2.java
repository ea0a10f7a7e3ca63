package audio.mixer;

import android.net.Uri;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays its segments in order into a fixed 64 KiB buffer that the mixer reads after each fill().
 */
public class AudioTrack2 {
    public final byte[] buffer;
    private final List<AudioSegment> segments;
    private int validBytes;
    private int currentIndex;
    private boolean ended;

    public AudioTrack2() {
        this.segments = new ArrayList<>();
        this.buffer = new byte[AudioMixer.BUFFER_CAPACITY];
        this.currentIndex = 0;
        this.ended = false;
    }

    public void addPcmSegment(int index, Uri audioUri, long startTimeUs, long endTimeUs, float volume, boolean isRepeat) {
        final PcmFileSegment newSegment = new PcmFileSegment(index, audioUri, startTimeUs, endTimeUs, volume, isRepeat);
        this.segments.add(newSegment);
    }

    public void addSilentSegment(long startTimeUs, long endTimeUs) {
        final SilentSegment newSegment = new SilentSegment(startTimeUs, endTimeUs);
        this.segments.add(newSegment);
    }

    public void release() {
        for (AudioSegment seg : segments) {
            seg.destroy();
        }
        this.segments.clear();
        Logger.log("AudioTrack", "destroy()");
    }

    public void stopRepeatAll() {
        for (AudioSegment seg : segments) {
            seg.stopRepeat();
        }
    }

    public long getTotalDurationUs() {
        long totalTimeUs = 0L;
        for (AudioSegment seg : segments) {
            totalTimeUs += seg.getDurationUs();
        }
        return totalTimeUs;
    }

    public int getValidBytes() {
        return validBytes;
    }

    public float getVolume() {
        // Volume of the segment fill() reads next. Throws once all segments are used up.
        return segments.get(currentIndex).getVolume();
    }

    public void prepare() {
        for (AudioSegment seg : segments) {
            seg.prepare();
        }
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean hasRemaining() {
        // Checks the segment at the current index, not the ones already copied into the buffer.
        return currentIndex < segments.size() && segments.get(currentIndex).isReady();
    }

    public void fill() {
        int segBytesRead;
        int readAllBytes = 0;
        boolean rewound = false;
        // Reads segments in order until the buffer is full or none remain. A short read means the
        // segment is exhausted.
        while (readAllBytes < buffer.length && currentIndex < segments.size()) {
            segBytesRead = segments.get(currentIndex).read(this.buffer, readAllBytes);
            // Each segment's bytes take its own volume as they are read, so a block that spans two
            // segments keeps the level of each.
            applyVolume(readAllBytes, segBytesRead, segments.get(currentIndex).getVolume());
            if (segBytesRead >= this.buffer.length - readAllBytes) { // filled full buffer
                readAllBytes += segBytesRead;
                break;
            }
            Logger.log("AudioTrack", "start:" + readAllBytes + " segRead:" + segBytesRead);
            // A repeating segment rewinds and is read again within the same fill; any other
            // segment hands over to the next one, as does a repeating one that gave nothing right
            // after a rewind (not decoded, empty, or starting past its file's end).
            if (segments.get(currentIndex).isRepeat() && (segBytesRead > 0 || !rewound)) {
                Logger.log("AudioTrack", "reset");
                segments.get(currentIndex).reset();
                rewound = true;
            } else {
                rewound = false;
                Logger.log("AudioTrack", "curIndex++");
                currentIndex++;
            }
            // A -1 end-of-file read counts as no bytes.
            readAllBytes += segBytesRead == -1 ? 0 : segBytesRead;
        }
        validBytes = readAllBytes;
        // Ended only when a fill produced no bytes at all.
        ended = validBytes <= 0;
    }

    private void applyVolume(int offset, int length, float volume) {
        for (int pos = offset; volume != 1 && pos + 1 < offset + length; pos += 2) {
            // Little-endian 16-bit samples, scaled in place.
            int sample = (int) ((short) ((buffer[pos + 1] & 0xff) << 8 | buffer[pos] & 0xff) * volume);
            buffer[pos] = (byte) sample;
            buffer[pos + 1] = (byte) (sample >> 8);
        }
    }

    public void updateVolumes(Map<Integer, Float> volumes) {
        for (AudioSegment seg : segments) {
            seg.updateVolumes(volumes);
        }
    }
}
