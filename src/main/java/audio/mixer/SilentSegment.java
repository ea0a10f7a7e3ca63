package audio.mixer;

import java.util.Arrays;
import java.util.Map;

/**
 * Stands in for a span with no audio: it reads as zeros, which keeps later segments at their place
 * in time.
 */
public class SilentSegment implements AudioSegment {
    private final long startUs;
    private final long endUs;
    private long remainingBytes;

    public SilentSegment(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }

    @Override
    public void reset() {
    }

    @Override
    public float getVolume() {
        return 0;
    }

    @Override
    public long getDurationUs() {
        return endUs - startUs;
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isRepeat() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void prepare() {
        remainingBytes = AudioMixer.usToBytes(endUs - startUs);
    }

    @Override
    public int read(byte[] buffer, int outputOffset) {
        // Writes zeros for the span. Returns 0 before prepare() or once the span is used up.
        int numberOfBytesToRead = (int) Math.min(buffer.length - outputOffset, remainingBytes);
        Arrays.fill(buffer, outputOffset, outputOffset + numberOfBytesToRead, (byte) 0);
        remainingBytes -= numberOfBytesToRead;
        return numberOfBytesToRead;
    }

    @Override
    public void updateVolumes(Map<Integer, Float> volumes) {
    }

    @Override
    public void stopRepeat() {
    }
}
