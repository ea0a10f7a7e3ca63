/*
 * One span of a track's PCM; AudioTrack2 prepares every segment, reads them in order into one
 * buffer, and rewinds repeating ones with reset().
 */
package audio.mixer;

import java.util.Map;

// Segment of an audio track
public interface AudioSegment {
    void reset();

    float getVolume();

    long getDurationUs();

    void destroy();

    boolean isRepeat();

    boolean isReady();

    void prepare();

    int read(byte[] buffer, int outputOffset);

    void updateVolumes(Map<Integer, Float> volumes);

    void stopRepeat();
}
