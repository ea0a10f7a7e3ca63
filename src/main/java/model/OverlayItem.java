/*
 * Holds one overlay's placement as private fields, filled either from the editor's live Clip or
 * from a draft's JSON object. Three getter groups read them back, under the draft's, the restore's
 * and the export's names, and several of those getters return the same field. The restore group
 * also answers fixed defaults for values no draft keeps. Between components the item travels as a
 * Parcelable whose int and float arrays must keep the same order on write and read.
 */
package model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.overlay.Clip;

import ve.OverlayBase;

/**
 * A sticker, text or GIF of a draft: its picture, the canvas it was placed on, where and how large
 * it sits there, its turn and flips, and the part of the video it shows (startF..endF, fractions).
 * The draft's JSON keys name the values; the restore and the export read some under other names.
 */
public class OverlayItem implements Parcelable {
    private Uri imageUri;
    private int drawMode, imageSource, effectIndex;
    private float displayWidth, displayHeight, imageWidth, imageHeight, centerX, centerY;
    private float baseScale = 1, angle, widthRatio, heightRatio, flipH, flipV, fragAngle;
    /**
     * endF starts at 1 and startF at 0, so an item built from a Clip, which sets neither, covers
     * the whole span 0..1; drawMode and fragAngle likewise stay 0 there.
     */
    private float startF, endF = 1;

    /** The item as the editor shows it now. */
    public OverlayItem(Clip clip) {
        imageUri = clip.getImageUri();
        imageSource = clip.getImageType();
        displayWidth = clip.getDisplayWidth();
        displayHeight = clip.getDisplayHeight();
        imageWidth = clip.getImageWidth();
        imageHeight = clip.getImageHeight();
        centerX = clip.getTranslateX();
        centerY = clip.getTranslateY();
        baseScale = clip.getScale();
        angle = clip.getAngle();
        widthRatio = clip.getWidthRatio();
        heightRatio = clip.getHeightRatio();
        flipH = clip.getFlipH();
        flipV = clip.getFlipV();
        // Only an OverlayBase carries an effect index; any other Clip leaves effectIndex at 0.
        if (clip instanceof OverlayBase) {
            effectIndex = ((OverlayBase) clip).getEffectIndex();
        }
    }

    /**
     * Every key is read with a throwing getter, so a draft object that lacks any one of them, such
     * as effectIndex, fails with JSONException instead of falling back to a default.
     */
    public OverlayItem(JSONObject json) throws JSONException {
        imageUri = Uri.parse(json.getString("imageUri"));
        drawMode = json.getInt("drawMode");
        imageSource = json.getInt("imageSource");
        // JSON numbers are read as doubles and narrowed to float here.
        displayWidth = (float) json.getDouble("displayWidth");
        displayHeight = (float) json.getDouble("displayHeight");
        imageWidth = (float) json.getDouble("imageWidth");
        imageHeight = (float) json.getDouble("imageHeight");
        centerX = (float) json.getDouble("centerX");
        centerY = (float) json.getDouble("centerY");
        baseScale = (float) json.getDouble("baseScale");
        angle = (float) json.getDouble("angle");
        widthRatio = (float) json.getDouble("widthRatio");
        heightRatio = (float) json.getDouble("heightRatio");
        flipH = (float) json.getDouble("flipH");
        flipV = (float) json.getDouble("flipV");
        fragAngle = (float) json.getDouble("fragAngle");
        startF = (float) json.getDouble("startF");
        endF = (float) json.getDouble("endF");
        effectIndex = json.getInt("effectIndex");
    }

    // the draft's names

    public Uri getImageUri() { return imageUri; }
    public int getDrawMode() { return drawMode; }
    public int getImageSource() { return imageSource; }
    public float getDisplayWidth() { return displayWidth; }
    public float getDisplayHeight() { return displayHeight; }
    public float getImageWidth() { return imageWidth; }
    public float getImageHeight() { return imageHeight; }
    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public float getBaseScale() { return baseScale; }
    public float getAngle() { return angle; }
    public float getWidthRatio() { return widthRatio; }
    public float getHeightRatio() { return heightRatio; }
    public float getFlipH() { return flipH; }
    public float getFlipV() { return flipV; }
    public float getFragAngle() { return fragAngle; }
    public float getStartF() { return startF; }
    public float getEndF() { return endF; }
    public int getEffectIndex() { return effectIndex; }

    // the restore's names (collage3.DraftUtils)

    public Uri getUri() { return imageUri; }
    public void setUri(Uri uri) { imageUri = uri; }
    /** 0: a picture file, which must exist; 1: an asset. */
    public int getType() { return imageSource; }
    public float getScale() { return baseScale; }
    public float getRotationDeg() { return angle; }
    /**
     * Flips are kept as floats; any non-zero value, 1 or -1 alike, counts as flipped, and only 0
     * does not.
     */
    public boolean isFlipX() { return flipH != 0; }
    public boolean isFlipY() { return flipV != 0; }
    /** No draft stores a stacking order, transparency, border, blending or lock: the defaults. */
    public int getZ() { return 0; }
    public float getAlpha() { return 1; }
    public float getBorderWidth() { return 0; }
    public boolean getBlend() { return false; }
    public boolean isLocked() { return false; }

    // the export's names (OverlayRenderer)

    public float getCanvasWidth() { return displayWidth; }
    public float getCanvasHeight() { return displayHeight; }
    public float getWidth() { return imageWidth; }
    public float getHeight() { return imageHeight; }
    public float getOffsetX() { return centerX; }
    public float getOffsetY() { return centerY; }
    /**
     * Fractions of the video, 0 to 1 by default; startF 0.25 with endF 0.5, for example, spans the
     * second quarter.
     */
    public float getStartTime() { return startF; }
    public float getEndTime() { return endF; }

    /**
     * Reads in writeToParcel's order: the Uri, then three ints (drawMode, imageSource,
     * effectIndex), then fifteen floats ending with startF and endF at indexes 13 and 14. A new
     * field must be appended at the same index on both sides, or every later value shifts.
     */
    protected OverlayItem(Parcel in) {
        imageUri = in.readParcelable(Uri.class.getClassLoader());
        int[] ints = in.createIntArray();
        drawMode = ints[0];
        imageSource = ints[1];
        effectIndex = ints[2];
        float[] values = in.createFloatArray();
        displayWidth = values[0];
        displayHeight = values[1];
        imageWidth = values[2];
        imageHeight = values[3];
        centerX = values[4];
        centerY = values[5];
        baseScale = values[6];
        angle = values[7];
        widthRatio = values[8];
        heightRatio = values[9];
        flipH = values[10];
        flipV = values[11];
        fragAngle = values[12];
        startF = values[13];
        endF = values[14];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(imageUri, flags);
        dest.writeIntArray(new int[]{drawMode, imageSource, effectIndex});
        // The float order here is the one the Parcel constructor indexes by.
        dest.writeFloatArray(new float[]{displayWidth, displayHeight, imageWidth, imageHeight, centerX, centerY,
                baseScale, angle, widthRatio, heightRatio, flipH, flipV, fragAngle, startF, endF});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable machinery uses this to rebuild items from a parcel.
     */
    public static final Creator<OverlayItem> CREATOR = new Creator<OverlayItem>() {
        @Override
        public OverlayItem createFromParcel(Parcel in) {
            return new OverlayItem(in);
        }

        @Override
        public OverlayItem[] newArray(int size) {
            return new OverlayItem[size];
        }
    };
}
