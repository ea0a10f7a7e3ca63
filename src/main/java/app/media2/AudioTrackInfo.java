/*
 * Parcelable holder for an audio track's format, trim window, volume and state. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them. Booleans travel as
 * single bytes (1 true, 0 false).
 */
package app.media2;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class AudioTrackInfo implements Parcelable {

    public String codecName;

    public String label;

    public Uri uri;

    /**
     * Microsecond units, as are startTimeUs and endTimeUs.
     */
    public long durationUs;

    public long startTimeUs;
    public long endTimeUs;

    public boolean muted;
    public int channelCount;
    public int sampleRate;

    public int bitrate;

    public int encoding;

    public String mimeType;

    public int maxBufferSize;

    public float volume;
    /**
     * Volatile so a change made on one thread is seen by another that checks it.
     */
    public volatile boolean cancelled;
    public boolean hasAudio;

    public AudioTrackInfo() {
    }

    /**
     * Must read in the same order and with the same types writeToParcel uses; any mismatch shifts
     * every later field.
     */
    protected AudioTrackInfo(Parcel in) {
        codecName = in.readString();
        label = in.readString();
        // Read with Uri's class loader so the Uri can be rebuilt.
        uri = in.readParcelable(Uri.class.getClassLoader());
        durationUs = in.readLong();
        startTimeUs = in.readLong();
        endTimeUs = in.readLong();
        // Any nonzero byte reads as true.
        muted = in.readByte() != 0;
        channelCount = in.readInt();
        sampleRate = in.readInt();
        bitrate = in.readInt();
        encoding = in.readInt();
        mimeType = in.readString();
        maxBufferSize = in.readInt();
        volume = in.readFloat();
        cancelled = in.readByte() != 0;
        hasAudio = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<AudioTrackInfo> CREATOR = new Creator<AudioTrackInfo>() {
        @Override
        public AudioTrackInfo createFromParcel(Parcel in) {
            return new AudioTrackInfo(in);
        }

        @Override
        public AudioTrackInfo[] newArray(int size) {
            return new AudioTrackInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held, so there are no special contents to report.
        return 0;
    }

    /**
     * Leaves out codecName, label, uri, muted, cancelled and hasAudio.
     */
    @Override
    public String toString() {
        return " [encoding:" + encoding +
                " channel:" + channelCount +
                " volume:" + volume +
                " bitrate:" + bitrate +
                " mime:" + mimeType +
                " maxBufferSize:" + maxBufferSize +
                " durationUs:" + durationUs +
                " sampleRate:" + sampleRate +
                " startTimeUs:" + startTimeUs +
                " endTimeUs:" + endTimeUs +
                "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codecName);
        dest.writeString(label);
        // Written as a nested Parcelable; the constructor reads it back the same way.
        dest.writeParcelable(uri, flags);
        dest.writeLong(durationUs);
        dest.writeLong(startTimeUs);
        dest.writeLong(endTimeUs);

        // Booleans go out as one byte, 1 or 0, matching the readByte checks.
        dest.writeByte((byte) (muted ? 1 : 0));
        dest.writeInt(channelCount);
        dest.writeInt(sampleRate);
        dest.writeInt(bitrate);
        dest.writeInt(encoding);
        dest.writeString(mimeType);
        dest.writeInt(maxBufferSize);
        // Written after maxBufferSize and before the two state flags, the same order as the read
        // side.
        dest.writeFloat(volume);
        dest.writeByte((byte) (cancelled ? 1 : 0));
        dest.writeByte((byte) (hasAudio ? 1 : 0));
    }
}
