/*
 * Holds one cell's geometry, medium and timing as plain fields, which the editor fills through
 * setters and the draft, restore and export code read through getters. Several accessor groups
 * alias the same private fields, so a value set under one name is read under another:
 * setVideoStartMs stores startTimeMs, which getStartTime and getStartMs both return. The two
 * comparators order clips by partIndex or by partOrder. Between components a clip travels as a
 * Parcelable that packs its booleans, floats and ints into three arrays, whose element order the
 * write and the read side must share.
 */
package model;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * One collage cell as the editor reports it, a draft stores it and the export draws it: where the
 * cell is, which medium it shows and which part of it, the trim, volume and order. Its readers name
 * the same values differently (the draft, the editor, the cell restore, the export), so several
 * getters and setters are aliases of one field.
 */
public class AudioClip implements Parcelable {
    /** Parts played at once: by cell. */
    public static final Comparator<AudioClip> SORT_PARALLEL = Comparator.comparingInt(AudioClip::getPartIndex);
    /** Parts played one after another: in the cells' reading order. */
    public static final Comparator<AudioClip> SORT_SEQUENTIAL = Comparator.comparingInt(AudioClip::getPartOrder);

    /**
     * partRect and borderlessRect are the cell with and without its border; setCellRect and
     * setContentRect write them, and getBlendRect returns the second.
     */
    private RectF partRect, borderlessRect, imageRect;
    private boolean pip, video, hasAudio, repeat, muted, mirrored;
    private Uri uri;
    /**
     * volume, baseScale and speed start at 1 and every other number at 0, so a clip whose setters
     * were only partly called keeps full volume and no scaling rather than zero.
     */
    private float volume = 1, centerX, centerY, baseScale = 1, sX, sY, fW, fH, disWidth, disHeight, speed = 1;
    private int rotation, partIndex, startTimeMs, endTimeMs, partOrder, cellShape;

    /**
     * Built empty and filled by setters; nothing here checks that the fields agree, for example
     * that endTimeMs is above startTimeMs.
     */
    public AudioClip() {
    }

    // the draft's names

    public RectF getPartRect() { return partRect; }
    public void setPartRect(RectF rect) { partRect = rect; }
    public RectF getBorderlessRect() { return borderlessRect; }
    public void setBorderlessRect(RectF rect) { borderlessRect = rect; }
    public RectF getImageRect() { return imageRect; }
    public void setImageRect(RectF rect) { imageRect = rect; }
    public boolean isPip() { return pip; }
    public void setPip(boolean pip) { this.pip = pip; }
    public Uri getUri() { return uri; }
    public void setUri(Uri uri) { this.uri = uri; }
    public boolean isVideo() { return video; }
    public void setVideo(boolean video) { this.video = video; }
    public float getVolume() { return volume; }
    public void setVolume(float volume) { this.volume = volume; }
    public boolean hasAudio() { return hasAudio; }
    public void setHasAudio(boolean hasAudio) { this.hasAudio = hasAudio; }
    public boolean isRepeat() { return repeat; }
    public void setRepeat(boolean repeat) { this.repeat = repeat; }
    /** The cell's turn in degrees. */
    public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation; }
    public int getPartIndex() { return partIndex; }
    public void setPartIndex(int index) { partIndex = index; }
    public int getStartTimeMs() { return startTimeMs; }
    public void setStartTimeMs(int ms) { startTimeMs = ms; }
    public int getEndTimeMs() { return endTimeMs; }
    public void setEndTimeMs(int ms) { endTimeMs = ms; }
    public float getCenterX() { return centerX; }
    public void setCenterX(float x) { centerX = x; }
    public float getCenterY() { return centerY; }
    public void setCenterY(float y) { centerY = y; }
    public float getBaseScale() { return baseScale; }
    public void setBaseScale(float scale) { baseScale = scale; }
    public float getSX() { return sX; }
    public void setSX(float value) { sX = value; }
    public float getSY() { return sY; }
    public void setSY(float value) { sY = value; }
    public float getFW() { return fW; }
    public void setFW(float value) { fW = value; }
    public float getFH() { return fH; }
    public void setFH(float value) { fH = value; }
    public float getDisWidth() { return disWidth; }
    public void setDisWidth(float width) { disWidth = width; }
    public float getDisHeight() { return disHeight; }
    public void setDisHeight(float height) { disHeight = height; }
    public boolean isMuted() { return muted; }
    public void setMuted(boolean muted) { this.muted = muted; }
    /** The cell's z-order. */
    public int getPartOrder() { return partOrder; }
    public void setPartOrder(int order) { partOrder = order; }

    // the editor's names (VideoEditorView.getClipInfos)

    public void setCellRect(RectF rect) { partRect = rect; }
    public void setContentRect(RectF rect) { borderlessRect = rect; }
    /**
     * cellShape, mirrored and speed can only be set; no getter in this class returns them, and the
     * parcel carries them along with the rest.
     */
    public void setCellShape(int shape) { cellShape = shape; }
    public void setMirrored(boolean mirrored) { this.mirrored = mirrored; }
    /**
     * setIndex fills the partIndex that SORT_PARALLEL compares, and setOrder fills the partOrder
     * that SORT_SEQUENTIAL compares.
     */
    public void setIndex(int index) { partIndex = index; }
    public void setOrder(int order) { partOrder = order; }
    /**
     * Translation and cell size go to sX, sY, fW and fH, which getFrameLeft, getFrameTop,
     * getFrameRight and getFrameBottom return below.
     */
    public void setTranslateX(float x) { sX = x; }
    public void setTranslateY(float y) { sY = y; }
    public void setCellWidth(float width) { fW = width; }
    public void setCellHeight(float height) { fH = height; }
    public void setScale(float scale) { baseScale = scale; }
    public void setDisplayWidth(float width) { disWidth = width; }
    public void setDisplayHeight(float height) { disHeight = height; }
    public void setMediaUri(Uri uri) { this.uri = uri; }
    public void setVideoStartMs(int ms) { startTimeMs = ms; }
    public void setVideoEndMs(int ms) { endTimeMs = ms; }
    public void setSpeed(float speed) { this.speed = speed; }

    // the cell restore's names (TrimOverlay, ClipOverlay)

    public int getStartTime() { return startTimeMs; }
    public int getEndTime() { return endTimeMs; }
    public float getOffsetX() { return centerX; }
    public float getOffsetY() { return centerY; }
    public float getZoom() { return baseScale; }
    public float getFrameLeft() { return sX; }
    public float getFrameTop() { return sY; }
    public float getFrameRight() { return fW; }
    public float getFrameBottom() { return fH; }
    public boolean isEnabled() { return repeat; }
    public int getRotationDegrees() { return rotation; }
    public float getViewWidth() { return disWidth; }
    public float getViewHeight() { return disHeight; }

    // the export's names (PartRenderer, VideoOverlayWorker, AudioMixer)

    public RectF getBlendRect() { return borderlessRect; }
    public boolean isBlurEnabled() { return pip; }
    public int getTrackIndex() { return rotation; }
    public int getVideoIndex() { return partIndex; }
    public boolean isLoop() { return repeat; }
    public int getStartMs() { return startTimeMs; }
    public int getEndMs() { return endTimeMs; }
    public boolean isAvailable() { return hasAudio; }

    /**
     * Reads back exactly what writeToParcel wrote, in the same order: three rects and the Uri,
     * then the boolean, float and int arrays. The array positions are the format, so a new field
     * must be appended at the same index on both sides; inserting one mid-array shifts every later
     * value, e.g. a new flag at position 2 would put hasAudio's value into repeat.
     */
    protected AudioClip(Parcel in) {
        partRect = in.readParcelable(RectF.class.getClassLoader());
        borderlessRect = in.readParcelable(RectF.class.getClassLoader());
        imageRect = in.readParcelable(RectF.class.getClassLoader());
        uri = in.readParcelable(Uri.class.getClassLoader());
        // Six flags, in the order pip, video, hasAudio, repeat, muted, mirrored.
        boolean[] flags = in.createBooleanArray();
        pip = flags[0];
        video = flags[1];
        hasAudio = flags[2];
        repeat = flags[3];
        muted = flags[4];
        mirrored = flags[5];
        // Eleven floats; index 10 is speed.
        float[] values = in.createFloatArray();
        volume = values[0];
        centerX = values[1];
        centerY = values[2];
        baseScale = values[3];
        sX = values[4];
        sY = values[5];
        fW = values[6];
        fH = values[7];
        disWidth = values[8];
        disHeight = values[9];
        speed = values[10];
        // Six ints, ending with cellShape at index 5.
        int[] ints = in.createIntArray();
        rotation = ints[0];
        partIndex = ints[1];
        startTimeMs = ints[2];
        endTimeMs = ints[3];
        partOrder = ints[4];
        cellShape = ints[5];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each rect and the Uri may be null; writeParcelable records the null and readParcelable
        // returns it.
        dest.writeParcelable(partRect, flags);
        dest.writeParcelable(borderlessRect, flags);
        dest.writeParcelable(imageRect, flags);
        dest.writeParcelable(uri, flags);
        dest.writeBooleanArray(new boolean[]{pip, video, hasAudio, repeat, muted, mirrored});
        dest.writeFloatArray(new float[]{volume, centerX, centerY, baseScale, sX, sY, fW, fH, disWidth, disHeight, speed});
        // These array literals fix the layout that the Parcel constructor indexes into.
        dest.writeIntArray(new int[]{rotation, partIndex, startTimeMs, endTimeMs, partOrder, cellShape});
    }

    @Override
    public int describeContents() {
        // The clip holds no file descriptors, hence 0.
        return 0;
    }

    /**
     * The Parcelable machinery looks up this CREATOR by name to rebuild clips from a parcel,
     * singly or as arrays.
     */
    public static final Creator<AudioClip> CREATOR = new Creator<AudioClip>() {
        @Override
        public AudioClip createFromParcel(Parcel in) {
            return new AudioClip(in);
        }

        @Override
        public AudioClip[] newArray(int size) {
            return new AudioClip[size];
        }
    };
}
