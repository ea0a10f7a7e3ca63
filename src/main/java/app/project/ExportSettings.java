package app.project;

import android.os.Parcel;
import android.os.Parcelable;

import app.media2.AudioTrackInfo;
import model.OverlayItem;

import java.util.List;

public class ExportSettings implements Parcelable {

    public static final Creator<ExportSettings> CREATOR = new Creator<ExportSettings>() {

        public ExportSettings createFromParcel(Parcel parcel) {
            return new ExportSettings(parcel);
        }

        public ExportSettings[] newArray(int i) {
            return new ExportSettings[i];
        }
    };
    public int trackId;
    public float speed;
    public int version;
    public String title;
    public String name;
    public int rotation;
    public int videoWidth;
    public int videoHeight;
    public AudioTrackInfo background;
    public boolean muted;
    public String outputPath;
    public List<OverlayItem> videoTracks;
    public List<OverlayItem> audioTracks;
    public List<OverlayItem> textTracks;

    public int describeContents() {
        return 0;
    }

    public ExportSettings() {
        videoWidth = 512;
        this.videoHeight = 512;
        this.speed = 1.0f;
        rotation = 0;
    }

    protected ExportSettings(Parcel parcel) {
        this.version = parcel.readInt();
        this.name = parcel.readString();
        this.rotation = parcel.readInt();
        this.videoWidth = parcel.readInt();
        this.videoHeight = parcel.readInt();
        this.background = (AudioTrackInfo) parcel.readParcelable(AudioTrackInfo.class.getClassLoader());
        this.speed = parcel.readFloat();
        this.muted = parcel.readInt() == 1;
        this.outputPath = parcel.readString();
        this.videoTracks = parcel.createTypedArrayList(OverlayItem.CREATOR);
        this.audioTracks = parcel.createTypedArrayList(OverlayItem.CREATOR);
        this.textTracks = parcel.createTypedArrayList(OverlayItem.CREATOR);
        this.trackId = parcel.readInt();
        this.title = parcel.readString();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.version);
        parcel.writeString(this.name);
        parcel.writeInt(this.rotation);
        parcel.writeInt(this.videoWidth);
        parcel.writeInt(this.videoHeight);
        parcel.writeParcelable(this.background, i);
        parcel.writeFloat(this.speed);
        parcel.writeInt(this.muted ? 1 : 0);
        parcel.writeString(this.outputPath);
        parcel.writeTypedList(this.videoTracks);
        parcel.writeTypedList(this.audioTracks);
        parcel.writeTypedList(this.textTracks);
        parcel.writeInt(this.trackId);
        parcel.writeString(this.title);
    }
}
