/*
 * Parcelable record of a probed video source: its URI, transform, duration, size and which tracks
 * it has. The URI is sent as a string, and three booleans are sent as single bytes. Two infos are
 * equal when they share URI and duration.
 */
package app.media2;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * writeToParcel and the Parcel constructor must keep the same field order. frameRate is not
 * written, so a copy read from a Parcel has 0.0.
 */
public class VideoTrackInfo implements Parcelable {
    public Uri uri;
    public float rotation;
    public float scaleX;
    public float scaleY;
    public int offsetX;
    public int offsetY;
    /**
     * Duration in milliseconds; with the URI it decides equality.
     */
    public int durationMs;
    public float height;
    public float width;
    public double frameRate;
    public boolean hasAudio;
    public boolean hasVideo;
    /**
     * Parcelled as the last byte.
     */
    public boolean isStill;

    public VideoTrackInfo() {
    }

    protected VideoTrackInfo(Parcel in) {
        // A null string leaves uri null, the same case writeToParcel encodes.
        String uriString = in.readString();
        if (uriString != null) {
            uri = Uri.parse(uriString);
        }
        rotation = in.readFloat();
        scaleX = in.readFloat();
        scaleY = in.readFloat();
        offsetX = in.readInt();
        offsetY = in.readInt();
        durationMs = in.readInt();
        height = in.readFloat();
        width = in.readFloat();
        // Bytes map back to booleans; any nonzero value reads as true.
        hasAudio = in.readByte() != 0;
        hasVideo = in.readByte() != 0;
        isStill = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<VideoTrackInfo> CREATOR = new Creator<VideoTrackInfo>() {
        @Override
        public VideoTrackInfo createFromParcel(Parcel in) {
            return new VideoTrackInfo(in);
        }

        @Override
        public VideoTrackInfo[] newArray(int size) {
            return new VideoTrackInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Objects.equals lets two null URIs match; an object of any other class is never equal.
        boolean equals = false;
        if (obj instanceof VideoTrackInfo) {
            VideoTrackInfo other = (VideoTrackInfo) obj;
            // Transform, size, rotation and track flags are ignored; two infos for the same URI
            // and duration are equal even when scale or rotation differ.
            equals = Objects.equals(other.uri, uri) && other.durationMs == durationMs;
        }
        return equals;
    }

    @Override
    public String toString() {
        // Leaves out uri, scale, offsets, frameRate and isStill.
        return " [" +
                "width:" + width +
                " height:" + height +
                " rotation:" + rotation +
                " durationMs:" + durationMs +
                " hasAudio:" + hasAudio +
                " hasVideo:" + hasVideo +
                "] ";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null is written as a null string so the read side can tell a missing URI from an empty
        // one.
        if (uri != null) {
            dest.writeString(uri.toString());
        } else {
            dest.writeString(null);
        }
        dest.writeFloat(rotation);
        dest.writeFloat(scaleX);
        dest.writeFloat(scaleY);
        dest.writeInt(offsetX);
        dest.writeInt(offsetY);
        dest.writeInt(durationMs);
        dest.writeFloat(height);
        dest.writeFloat(width);
        // Each boolean is written as 1 or 0 in the same order the constructor reads them.
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeByte((byte) (hasVideo ? 1 : 0));
        dest.writeByte((byte) (isStill ? 1 : 0));
    }
}
