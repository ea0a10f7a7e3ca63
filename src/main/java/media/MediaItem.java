package media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked photo or video: what the picker returns and the editor puts into its cells.
 */
public class MediaItem implements Parcelable {
    /** 1 for a video, else a photo. */
    public int type;
    public Uri uri;
    /** The MediaStore id. */
    public long id;
    /** The place in the picker's selection, from 1; 0 when not picked. */
    public int selectedIndex;
    public long duration;
    /** 0 before its export, 1 once outputUri holds it. */
    public int exportState;
    public Uri outputUri;

    public MediaItem() {
    }

    public Uri getUri() {
        return uri;
    }

    /** The MediaStore id, which the thumbnail loader turns into the picture's Uri. */
    public long getId() {
        return id;
    }

    public long getDuration() {
        return duration;
    }

    protected MediaItem(Parcel in) {
        type = in.readInt();
        uri = in.readParcelable(Uri.class.getClassLoader());
        id = in.readLong();
        selectedIndex = in.readInt();
        duration = in.readLong();
        exportState = in.readInt();
        outputUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(uri, flags);
        dest.writeLong(id);
        dest.writeInt(selectedIndex);
        dest.writeLong(duration);
        dest.writeInt(exportState);
        dest.writeParcelable(outputUri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
