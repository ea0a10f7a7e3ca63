/*
 * Draws a still image over video frames during a start–end time window. The constructor stores the
 * item's size and position as fractions of its canvas. layout must run with the output frame size
 * before drawOn: it turns those fractions into a destination rect clipped to the frame and records
 * how much was cut from the left and top. It then loads and scales the image into a YUV overlay
 * plus an alpha mask. drawOn blends the overlay into each visible frame, and any exception in
 * layout or blending sets failed, which hides the overlay.
 */
package app.overlay2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import com.android.jni.YuvImage;

import java.io.File;
import java.io.FileNotFoundException;

import util.AssetBitmaps;
import util.BitmapDecoder;
import util.BitmapScaler;
import util.TimeUtils;

import model.OverlayItem;

import logging.Logger;

import reporting.ErrorReporter;

public class OverlayRenderer {
  private final Uri imageUri;
  
  /**
   * Overlay width as a fraction of the output width: scale × item width ÷ canvas width, e.g. 0.5 ×
   * 800 ÷ 1600 = 0.25.
   */
  private final float widthRatio;

  private final float heightRatio;

  /**
   * The offset is measured from the canvas centre, so canvas width 1000 and offsetX 100 give (100
   * + 500) ÷ 1000 = 0.6.
   */
  private final float centerXRatio;

  private final float centerYRatio;

  private final float startTime;

  private final float endTime;

  /**
   * Pixels cut off the overlay's left edge by clipping in layout; drawOn uses it as the x origin
   * in both the overlay image and the mask.
   */
  private int srcLeft;

  private int srcTop;

  protected Rect dstRect;
  
  private YuvImage overlayYuv;
  
  private Bitmap maskBitmap;

  /**
   * Set when layout or a blend throws; isVisibleAt then returns false until setFailed clears it.
   */
  private boolean failed;

  /**
   * Set by layout when the clipped rect has no area; nothing here clears it.
   */
  private boolean outOfBounds;

  public OverlayRenderer(OverlayItem overlayItem) {
    widthRatio = overlayItem.getScale() * overlayItem.getWidth() / overlayItem.getCanvasWidth();
    heightRatio = overlayItem.getScale() * overlayItem.getHeight() / overlayItem.getCanvasHeight();
    centerXRatio = (overlayItem.getOffsetX()
        + overlayItem.getCanvasWidth() / 2f) / overlayItem.getCanvasWidth();
    centerYRatio = (overlayItem.getOffsetY()
        + overlayItem.getCanvasHeight() / 2f) / overlayItem.getCanvasHeight();
    startTime = overlayItem.getStartTime();
    endTime = overlayItem.getEndTime();
    imageUri = overlayItem.getImageUri();
  }

  /**
   * Draws nothing until layout has produced overlayYuv; the source offset is applied to the
   * overlay and the mask alike so they stay aligned.
   */
  public void drawOn(YuvImage mainImage, float time) {
    if (isVisibleAt(time)) {
      if (overlayYuv != null) {
        
        try {
          YuvImage.companion.blend(overlayYuv, srcLeft, srcTop,
              mainImage, getDstRect().left, getDstRect().top,
              maskBitmap,
              srcLeft,
              srcTop);
        } catch (Exception ex) {
          failed = true;
          ex.printStackTrace();
        }
      }
    }
  }

  protected final Rect getDstRect() {
    return dstRect;
  }

  protected final int getSrcLeft() {
    return srcLeft;
  }

  protected final int getSrcTop() {
    return srcTop;
  }

  protected final float getWidthRatio() {
    return widthRatio;
  }

  protected final Uri getImageUri() {
    return imageUri;
  }

  protected final void setDstRect(Rect rect) {
    dstRect = rect;
  }

  /**
   * Example: width 1920, widthRatio 0.25 and centerXRatio 0.6 give rectWidth 480 and left 1152 −
   * 240 = 912, so the rect spans 912..1392 and needs no clipping.
   */
  public final void layout(int width, int height, Context context) {
    try {
      int rectWidth = (int) (widthRatio * width);
      int rectHeight = (int) (heightRatio * height);
      int left = (int) (
          centerXRatio * width
              - rectWidth / 2);
      int top = (int) (
          centerYRatio * height
              - rectHeight / 2);
      srcLeft = 0;
      srcTop = 0;
      // Clip the overlay to the frame; the clipped part shifts the source offset
      if (left < 0) {
        // A left of −50 gives srcLeft 50 and removes 50 pixels from the width, so the visible part
        // starts 50 pixels into the image.
        srcLeft = -left;
        rectWidth += left;
        left = 0;
      }

      if (top < 0) {
        srcTop = -top;
        rectHeight += top;
        top = 0;
      }

      // Right and bottom overflow only shrink the rect, because drawing starts at the source's
      // left and top.
      if (left + rectWidth > width) {
        rectWidth = width - left;
      }

      if (top + rectHeight > height) {
        rectHeight = height - top;
      }

      if (rectWidth <= 0 || rectHeight <= 0) {
        outOfBounds = true;
      }

      this.setDstRect(
          new Rect(left, top, left + rectWidth, top + rectHeight));
      this.prepareMask(width);
      Logger.debug("VideoOverlayService",
          "left:" + left + " top:" + top 
              + " width:"
              + rectWidth + " height:" + rectHeight);
      Logger.debug("VideoOverlayService",
          "Image: left:" + srcLeft + " top:" + srcTop + " width:" 
              + (overlayYuv == null ? null
              : overlayYuv.getWidth()) + " height:" 
              + (overlayYuv == null ? null
              : overlayYuv.getHeight()));
      Logger.debug("VideoOverlayService",
          "Mask: left:" + srcLeft + " top:" + srcTop + " width:" 
              + (maskBitmap == null ? null
              : maskBitmap.getWidth()) + " height:" + (maskBitmap == null ? null
              : maskBitmap.getHeight()));
    } catch (Exception ex) {
      failed = true;
      ex.printStackTrace();
      ErrorReporter.report(ex);
    }
  }

  /**
   * Loads the image from an asset or from the URI's file path, scales it so its width equals the
   * unclipped overlay width (width × widthRatio), then converts it to YUV and copies its alpha
   * into an ALPHA_8 mask of the same size. With no path or no bitmap, overlayYuv stays null.
   */
  public void prepareMask(int width) throws FileNotFoundException {
    Bitmap bitmap;
    if (TimeUtils.isAsset(imageUri)) {
      bitmap = AssetBitmaps.load(imageUri);
    } else {
      String path = imageUri.getPath();
      if (path != null) {
        Uri fileUri = Uri.fromFile(new File(path));
        bitmap = BitmapDecoder.decode(fileUri, 800, 800);
      } else {
        bitmap = null;
      }
    }
    if (bitmap != null) {
      Bitmap resized = BitmapScaler
          .scale(bitmap, width * widthRatio / bitmap.getWidth(),
              true, true);
      if (resized != null) {
        overlayYuv = YuvImage.companion.createFromBitmap(resized);
        if (overlayYuv != null) {
          maskBitmap = Bitmap
              .createBitmap(overlayYuv.getWidth(), overlayYuv.getHeight(),
                  Bitmap.Config.ALPHA_8);
          YuvImage.companion.extractAlpha(resized, maskBitmap);
          resized.recycle();
        }
      }
    }
  }

  public final boolean isVisibleAt(float time) {
    // The start and end times are both inclusive.
    return !failed && !outOfBounds
        && time >= startTime && time <= endTime;
  }

  public void reset() { }

  protected final void setFailed(boolean failed) {
    this.failed = failed;
  }
}
