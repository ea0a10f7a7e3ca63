/*
 * Holds a collage draft and writes it to, and reads it from, a Parcel. writeToParcel first lets
 * ExportSettings write its part. It then packs the scalar fields into one int array, one boolean
 * array and one float array, followed by bgPath, gridPositions, videoParts and the encoder's name.
 * The Parcel constructor reads them back in that same order and at the same array indexes. Both
 * sides must change together: a field added on one side only makes the other read the wrong slots.
 */
package draft;

import android.os.Parcel;

import com.android.jni.EncoderType;

import java.util.List;

import app.project.ExportSettings;

import model.AudioClip;

/**
 * A collage draft: the export settings plus the collage's template, background, border, play mode
 * and cells. It travels between the screens as a Parcelable with all its fields.
 */
public class DraftData extends ExportSettings {
    /** 1: the cells play one after another; 2: all at once. */
    public int playMode;
    public int bgType;
    public int bgValue;
    public String bgPath;
    public boolean bgBlur;
    public float borderRadius;
    public float borderWidth;
    /** 3 for a template of EffectPool. */
    public int collageType;
    /** The template: cells × 100 + its index in EffectPool's group. */
    public int layoutIndex;
    public boolean hasSpace;
    public boolean fadeIn;
    public boolean fadeOut;
    public float[] gridPositions;
    public List<AudioClip> videoParts;
    public boolean allowOverlayStill;
    public boolean useUriDecode;
    /**
     * Both volumes start at 1 for a new draft; a parcelled draft takes them from the float array.
     */
    public float audioVolume = 1;
    public float musicVolume = 1;
    public EncoderType encoderType;

    public static final Creator<DraftData> CREATOR = new Creator<DraftData>() {
        @Override
        public DraftData createFromParcel(Parcel in) {
            return new DraftData(in);
        }

        @Override
        public DraftData[] newArray(int size) {
            return new DraftData[size];
        }
    };

    public DraftData() {
    }

    protected DraftData(Parcel in) {
        super(in);
        // The index order here must match the array literal in writeToParcel: playMode, bgType,
        // bgValue, collageType, layoutIndex.
        int[] ints = in.createIntArray();
        playMode = ints[0];
        bgType = ints[1];
        bgValue = ints[2];
        collageType = ints[3];
        layoutIndex = ints[4];
        boolean[] flags = in.createBooleanArray();
        bgBlur = flags[0];
        hasSpace = flags[1];
        fadeIn = flags[2];
        fadeOut = flags[3];
        allowOverlayStill = flags[4];
        useUriDecode = flags[5];
        float[] values = in.createFloatArray();
        borderRadius = values[0];
        borderWidth = values[1];
        audioVolume = values[2];
        musicVolume = values[3];
        bgPath = in.readString();
        gridPositions = in.createFloatArray();
        videoParts = in.createTypedArrayList(AudioClip.CREATOR);
        String encoder = in.readString();
        // The encoder travels as its enum constant's name, and null stays null; a name with no
        // matching constant makes valueOf throw IllegalArgumentException.
        encoderType = encoder == null ? null : EncoderType.valueOf(encoder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part goes first, so the constructor's super(in) reads it before these
        // arrays.
        super.writeToParcel(dest, flags);
        dest.writeIntArray(new int[]{playMode, bgType, bgValue, collageType, layoutIndex});
        dest.writeBooleanArray(new boolean[]{bgBlur, hasSpace, fadeIn, fadeOut, allowOverlayStill, useUriDecode});
        dest.writeFloatArray(new float[]{borderRadius, borderWidth, audioVolume, musicVolume});
        dest.writeString(bgPath);
        // gridPositions and videoParts may be null; Parcel writes a null array or list as such,
        // and the create methods read it back as null.
        dest.writeFloatArray(gridPositions);
        dest.writeTypedList(videoParts);
        dest.writeString(encoderType == null ? null : encoderType.name());
    }
}
