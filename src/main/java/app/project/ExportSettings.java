/*
 * A parcelable bundle of video export parameters: draft id, name, ratio, size, music, volume and
 * mute, output path, sticker, text and GIF overlay lists, duration and thumbnail. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them. The no-argument
 * constructor starts at 512 by 512 with full volume.
 */
package app.project;

import android.os.Parcel;
import android.os.Parcelable;

import app.media2.AudioTrackInfo;
import model.OverlayItem;

import java.util.List;

public class ExportSettings implements Parcelable {

    /**
     * The framework uses this creator to rebuild instances from a parcel and to allocate arrays of
     * them.
     */
    public static final Creator<ExportSettings> CREATOR = new Creator<ExportSettings>() {

        public ExportSettings createFromParcel(Parcel parcel) {
            return new ExportSettings(parcel);
        }

        public ExportSettings[] newArray(int i) {
            return new ExportSettings[i];
        }
    };
    public int durationMs;
    public float videoVolume;
    public int draftId;
    public String thumbPath;
    public String name;
    public int ratioIndex;
    public int videoWidth;
    public int videoHeight;
    public AudioTrackInfo music;
    public boolean muted;
    public String outputPath;
    public List<OverlayItem> stickers;
    public List<OverlayItem> texts;
    public List<OverlayItem> gifs;

    /**
     * Zero declares that the parcel contains no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Only size, volume and ratio are set; the overlay lists, music and strings stay null and the
     * other numbers stay 0.
     */
    public ExportSettings() {
        videoWidth = 512;
        this.videoHeight = 512;
        this.videoVolume = 1.0f;
        ratioIndex = 0;
    }

    /**
     * The read order must mirror writeToParcel field by field; swapping two int reads, such as
     * ratioIndex and videoWidth, would silently exchange their values.
     */
    protected ExportSettings(Parcel parcel) {
        this.draftId = parcel.readInt();
        this.name = parcel.readString();
        this.ratioIndex = parcel.readInt();
        this.videoWidth = parcel.readInt();
        this.videoHeight = parcel.readInt();
        this.music = parcel.readParcelable(AudioTrackInfo.class.getClassLoader());
        this.videoVolume = parcel.readFloat();
        // Stored as 1 or 0; any value other than 1 reads back as false.
        this.muted = parcel.readInt() == 1;
        this.outputPath = parcel.readString();
        // A list written as null by writeTypedList comes back as null here rather than empty.
        this.stickers = parcel.createTypedArrayList(OverlayItem.CREATOR);
        this.texts = parcel.createTypedArrayList(OverlayItem.CREATOR);
        this.gifs = parcel.createTypedArrayList(OverlayItem.CREATOR);
        this.durationMs = parcel.readInt();
        this.thumbPath = parcel.readString();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.draftId);
        parcel.writeString(this.name);
        parcel.writeInt(this.ratioIndex);
        parcel.writeInt(this.videoWidth);
        parcel.writeInt(this.videoHeight);
        parcel.writeParcelable(this.music, i);
        parcel.writeFloat(this.videoVolume);
        parcel.writeInt(this.muted ? 1 : 0);
        parcel.writeString(this.outputPath);
        parcel.writeTypedList(this.stickers);
        parcel.writeTypedList(this.texts);
        parcel.writeTypedList(this.gifs);
        parcel.writeInt(this.durationMs);
        parcel.writeString(this.thumbPath);
    }
}
