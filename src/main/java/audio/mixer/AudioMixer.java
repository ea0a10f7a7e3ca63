package audio.mixer;

import app.media2.AudioTrackInfo;
import app.overlay3.OverlayControls;
import model.AudioClip;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mixes all tracks into one 16-bit stereo 44.1 kHz PCM stream. Call a prepare method, then
 * init(), then mix() until it returns a short count.
 */
public class AudioMixer {
    private static final int SAMPLE_RATE = 44100;
    private static final int NUMBER_OF_CHANNELS = 2;
    private static final int BYTES_PER_SAMPLE = 2;
    /**
     * The size of every AudioTrack2 buffer too, since mix() reads every track buffer at the same
     * offsets.
     */
    static final int BUFFER_CAPACITY = 64 * 1024;

    private volatile boolean hasTracks;
    private final List<AudioTrack2> tracks = new ArrayList<>();
    private volatile AudioTrack2 leadTrack;
    private volatile long totalTimeUs;
    private volatile boolean eof;
    private volatile boolean fadeIn;
    private volatile boolean fadeOut;
    private final byte[] buffer = new byte[BUFFER_CAPACITY];
    private long fadeBytes;
    private long totalBytes;
    private long positionBytes;

    public static long usToBytes(long us) {
        // There are 44100 * 2 * 2 = 176400 bytes per second, so 1 s gives 176400 bytes. The result
        // is rounded down to whole 4-byte frames, so 10 us gives 0. The math is done in float, so
        // very long times lose precision.
        return ((long) (us * 1.0f / 1000000.0f * SAMPLE_RATE * NUMBER_OF_CHANNELS * BYTES_PER_SAMPLE)) / 4 * 4;
    }

    public static long bytesToUs(long bytes) {
        // Inverse of usToBytes(): 176400 bytes gives 1000000 us.
        return (long) (bytes * 1.0f * 1000000.0f / (SAMPLE_RATE * NUMBER_OF_CHANNELS * BYTES_PER_SAMPLE));
    }

    private int applyFade(int sample) {
        // Advance the playback position by one sample.
        positionBytes += BYTES_PER_SAMPLE;
        float volume = 1.0f;
        // Fade-in ramps from 2/fadeBytes up to 1 over the first fadeBytes. Fade-out falls linearly
        // to 0 at totalBytes. Samples of both channels advance the position.
        if (positionBytes <= fadeBytes) {
            // Fade-in.
            if (fadeIn) {
                volume = positionBytes * 1.0f / fadeBytes;
            }
        } else if (positionBytes >= totalBytes - fadeBytes) {
            // Fade-out.
            if (fadeOut) {
                volume = (totalBytes - positionBytes) * 1.0f / fadeBytes;
            }
        }
        // The compound assignment truncates the float product back to int.
        sample *= volume;
        // Clamp to maximum/minimum PCM values.
        // For 16-bit PCM, it's [-32768, 32767]
        if (sample > Short.MAX_VALUE) {
            sample = Short.MAX_VALUE;
        } else if (sample < Short.MIN_VALUE) {
            sample = Short.MIN_VALUE;
        }
        return sample;
    }

    private void setupTracks(int audioMode, AudioTrackInfo audioInfo) {
        if (audioInfo != null) {
            long endTime = audioInfo.endTimeUs;
            // If the total audio duration exceeds the duration of the composition, limit the trim end time.
            if (this.totalTimeUs > 0 && audioInfo.endTimeUs - audioInfo.startTimeUs > this.totalTimeUs) {
                endTime = audioInfo.startTimeUs + this.totalTimeUs;
            } else if (this.totalTimeUs == 0) {
                // Music alone sets the length that the fades are measured on.
                this.totalTimeUs = endTime - audioInfo.startTimeUs;
            }
            // Add a new audio track
            AudioTrack2 track = new AudioTrack2();
            // Id 100 is the key updateVolumes() uses for the AudioTrackInfo volume.
            track.addPcmSegment(100, audioInfo.uri, audioInfo.startTimeUs, endTime, audioInfo.volume, false);
            tracks.add(track);
            // The background track leads only when no other track was added.
            if (this.leadTrack == null) {
                this.leadTrack = track;
            }
        }
        // Audio mode 2 plays the tracks in parallel; any other mode plays them sequentially.
        if (audioMode == 2) {
            if (this.leadTrack == null) {
                throw new RuntimeException("There is no audio in parallel mode.");
            }
            // Only the lead stops repeating, so shorter repeating tracks loop until the lead ends.
            leadTrack.stopRepeatAll();
        } else {
            // Every sequential segment plays once.
            for (AudioTrack2 track : tracks) {
                track.stopRepeatAll();
            }
        }
    }

    public void release() {
        for (AudioTrack2 track : tracks) {
            track.release();
        }
        totalTimeUs = 0L;
        leadTrack = null;
        tracks.clear();
        Logger.log("AudioMixer", "destroy()");
    }

    /**
     * Shared output array that mix() overwrites on every call, so copy the returned bytes before
     * mixing again.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Estimates the wait time from the total duration of all tracks, at least 180.
     */
    public int getWaitTime() {
        long totalTimeUs = 0;
        for (AudioTrack2 track : tracks) {
            totalTimeUs += track.getTotalDurationUs();
        }
        Logger.log("AudioMixer", "totalTimeUs:" + totalTimeUs);
        // Total track seconds halved, e.g. 600 s gives 300.
        int waitTime = (int) (totalTimeUs / 1000000) / 2;
        Logger.log("AudioMixer", "waitTime:" + waitTime);
        return Math.max(waitTime, 180);
    }

    public void init() {
        Logger.log("AudioMixer", "init() totalTimeUs:" + totalTimeUs);
        // Mixing only happens when there is at least one track.
        this.hasTracks = tracks.size() > 0;
        this.eof = false;

        // The time interval for fade-in and fade-out effects is 10% of the total duration, up to a maximum of 2 seconds.
        final long VALID_FADE_US = 2000000; // 2 seconds
        // E.g. 5 s gives 0.5 s, or 88200 bytes; 60 s would give 6 s and is capped to 2 s.
        long fadeUs = (long) (totalTimeUs * 0.1);
        if (fadeUs > VALID_FADE_US) {
            fadeUs = VALID_FADE_US;
        }
        // Resetting the position restarts both fades for a new pass.
        this.positionBytes = 0L;
        this.totalBytes = AudioMixer.usToBytes(this.totalTimeUs);
        this.fadeBytes = AudioMixer.usToBytes(fadeUs);
        // Decode audio files.
        for (AudioTrack2 track : tracks) {
            track.prepare();
        }
    }

    public boolean hasTracks() {
        return hasTracks;
    }

    /**
     * Appends to the existing tracks, so release() must clear them between preparations.
     * OverlayControls times are in milliseconds. Only the last AudioTrackInfo in the list is used.
     */
    public void prepareFromObjects(List<Object> audioPlayingObjs, int audioMode, boolean fadeIn, boolean fadeOut) {
        Logger.log("AudioMixer", "prepare() audioPlayingObjs.size:" + audioPlayingObjs.size());
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.totalTimeUs = 0L;
        AudioTrackInfo audioInfo = null;
        for (Object obj : audioPlayingObjs) {
            if (obj instanceof OverlayControls) {
                final OverlayControls oc = (OverlayControls) obj;
                // Time unit: microseconds
                long startTime = oc.getStartTime() * 1000L;
                long endTime = oc.getEndTime() * 1000L;
                long trimmedDuration = oc.getTrimmedDuration() * 1000L;
                // Audio mode 2 plays the tracks in parallel.
                if (audioMode == 2) {
                    if (oc.isReady()) {
                        AudioTrack2 track = new AudioTrack2();
                        final float volume = oc.isMuted() ? 0 : oc.getScale();
                        track.addPcmSegment(oc.getIndex(), oc.getVideoUri(), startTime, endTime, volume, oc.isEnabled());
                        tracks.add(track);
                        // Total duration
                        if (this.totalTimeUs < trimmedDuration) {
                            // The lead is the ready track with the longest trimmed duration, and
                            // mix() output length follows it.
                            this.totalTimeUs = trimmedDuration;
                            this.leadTrack = track;
                        }
                    } else if (this.totalTimeUs < trimmedDuration) {
                        // An item that isn't ready adds no track but can still raise the total,
                        // here to its trimmed duration.
                        this.totalTimeUs = trimmedDuration;
                    }
                } else {
                    AudioTrack2 track;
                    // Sequential mode keeps all items on one track so they play back to back.
                    if (tracks.size() == 0) {
                        // Add a new audio track
                        track = new AudioTrack2();
                        tracks.add(track);
                        this.leadTrack = track;
                    } else {
                        // Reuse the single sequential track.
                        track = tracks.get(0);
                    }
                    // Total duration
                    this.totalTimeUs += trimmedDuration;
                    // Muted items play at zero volume.
                    final float volume = oc.isMuted() ? 0 : oc.getScale();
                    // A silent span keeps later items at their place in the timeline.
                    if (oc.isReady()) {
                        track.addPcmSegment(oc.getIndex(), oc.getVideoUri(), startTime, endTime, volume, oc.isEnabled());
                    } else {
                        // Create a silent PCM segment.
                        track.addSilentSegment(startTime, endTime);
                    }
                }
            } else if (obj instanceof AudioTrackInfo) {
                audioInfo = (AudioTrackInfo) obj;
            }
        }
        // Runs after the loop so the background track is trimmed to the final total.
        setupTracks(audioMode, audioInfo);
    }

    public void prepareFromSegments(List<AudioClip> audioSegments, AudioTrackInfo audioInfo, int audioMode, boolean fadeIn, boolean fadeOut) {
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.totalTimeUs = 0L;
        for (AudioClip seg : audioSegments) {
            long segDuration = seg.getEndTimeMs() - seg.getStartTimeMs();
            // Clips of zero or negative length are skipped.
            if (segDuration > 0) {
                // Time unit: microseconds
                long startTime = seg.getStartTimeMs() * 1000L;
                long endTime = seg.getEndTimeMs() * 1000L;
                long trimmedDuration = endTime - startTime;
                // Audio mode 2 plays the tracks in parallel.
                if (audioMode == 2) {
                    if (seg.isAvailable()) {
                        AudioTrack2 track = new AudioTrack2();
                        final float volume = seg.isMuted() ? 0 : seg.getVolume();
                        // All clips use id 0, so updateVolumes() sets them only from an entry with
                        // key 0.
                        track.addPcmSegment(0, seg.getUri(), startTime, endTime, volume, seg.isRepeat());
                        tracks.add(track);
                        // Total duration
                        if (this.totalTimeUs < trimmedDuration) {
                            this.totalTimeUs = trimmedDuration;
                            this.leadTrack = track;
                        }
                    } else if (this.totalTimeUs < trimmedDuration) {
                        this.totalTimeUs = trimmedDuration;
                    }
                } else {
                    AudioTrack2 track;
                    if (tracks.size() == 0) {
                        // Add a new audio track
                        track = new AudioTrack2();
                        tracks.add(track);
                        this.leadTrack = track;
                    } else {
                        // Reuse the single sequential track.
                        track = tracks.get(0);
                    }
                    // Total duration
                    this.totalTimeUs += trimmedDuration;
                    // Muted clips play at zero volume.
                    final float volume = seg.isMuted() ? 0 : seg.getVolume();
                    if (seg.isAvailable()) {
                        track.addPcmSegment(0, seg.getUri(), startTime, endTime, volume, seg.isRepeat());
                    } else {
                        // Create a silent PCM segment.
                        track.addSilentSegment(startTime, endTime);
                    }
                }
            }
        }
        setupTracks(audioMode, audioInfo);
    }

    // 同时获取数据，mix(如果track数据结束，那么返回buffer的长度会变小)
    public int mix() {
        // A partial buffer was already returned, so there is nothing left to mix.
        if (this.eof) {
            return 0;
        }

        for (AudioTrack2 track : tracks) {
            track.fill(); // 向buffer填满或者track数据为空
        }

        // leadTrack is null when there are no tracks, so check hasTracks() first. Tracks shorter
        // than the lead add nothing past their valid bytes.
        final int n = leadTrack.getValidBytes(); // mix的长度为leadTrack的长度
        for (int pos = 0; pos < n; pos += AudioMixer.BYTES_PER_SAMPLE) { //PCM的byte数总是四的倍数，两个byte构成一个short
            int sample = 0;
            // 对所有track的相应位置(pos)的short进行混合
            for (AudioTrack2 t : tracks) {
                // Every track adds its valid bytes, already scaled by their segments' volumes
                // (silent spans are zeros), including the last ones of a track that just ended.
                if (pos < t.getValidBytes()) {
                    // Little-endian 16-bit sample.
                    int low = t.buffer[pos] & 0xff;
                    // The sum may leave the 16-bit range until applyFade() clamps it.
                    sample += (short) ((t.buffer[pos + 1] & 0xff) << 8 | low);
                }
            }
            sample = applyFade(sample);
            // Written back little-endian, matching the input byte order.
            buffer[pos] = (byte) (sample & 0xff);
            buffer[pos + 1] = (byte) (sample >>> 8 & 0xff);
        }
        // A short lead buffer means its data ran out, so the next call returns 0.
        this.eof = n != BUFFER_CAPACITY;
        return n;
    }

    /**
     * Each segment takes the volume whose key equals its own id.
     */
    public void updateVolumes(List<Object> audioPlayingObjs) {
        // Group audio volumes.
        final Map<Integer, Float> volumes = new HashMap<>();
        for (Object object : audioPlayingObjs) {
            if (object instanceof OverlayControls) {
                final OverlayControls oc = (OverlayControls) object;
                volumes.put(oc.getIndex(), oc.isMuted() ? 0 : oc.getScale());
            } else if (object instanceof AudioTrackInfo) {
                AudioTrackInfo audioInfo = (AudioTrackInfo) object;
                // Key 100 matches the id setupTracks() gives the background track.
                volumes.put(100, audioInfo.volume);
            }
        }
        for (AudioTrack2 track : tracks) {
            track.updateVolumes(volumes);
        }
    }
}
