/*
 * Helpers for a video collage editor: a center-crop calculation, a positional ordering of cells,
 * cell-based view placement and trim slider setup. Cell rects are used in a unit space where right
 * and bottom hold width and height, and some are flipped vertically before use. The two
 * assignOrder methods sort clips with compareRectPosition and write the resulting ranks back
 * through setRotation, which sortByZ later sorts on. applyClipTrim feeds an overlay's duration and
 * trim points into applyTrimRange, which checks the minimum interval before touching the slider.
 */
package app.collage3;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import cache.FrameCache;
import mask.MaskRenderer;

import collage.CollageLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.effect.EffectPool;

import logging.Logger;

import util.BitmapDecoder;
import util.FileUtils;

import reporting.ErrorReporter;

import app.overlay.Clip;
import app.overlay3.ClipOverlay;
import app.overlay3.OverlayControls;
import app.overlay3.TrimOverlay;
import app.sticker.model.StickerItem;

public class CollageUtils {


    /**
     * Returns the largest region of the bitmap with the frame's aspect ratio, centered; null when
     * the bitmap is null. Example: a 400x300 bitmap into a 100x100 frame takes the else branch,
     * giving 300x300 at left 50, top 0, so (50,0,350,300).
     */
    public static Rect centerCropRect(Bitmap bitmap, float frameWidth, float frameHeight){

        Rect rect = null;
        if(bitmap != null){
            // source rect
            float sourceWidth = bitmap.getWidth();
            float sourceHeight = bitmap.getHeight();
            float sourceRatio = sourceWidth / sourceHeight;

            // destination image height or width should be computed depending on source aspectRatio
            float destinationRatio = frameWidth / frameHeight;

            float newWidth;
            float newHeight;
            // A frame at least as wide as the source keeps the full source width and trims height;
            // otherwise full height is kept and width is trimmed.
            if(destinationRatio >= sourceRatio){
                // photo source high, destination wide
                newWidth = sourceWidth;
                newHeight = newWidth * frameHeight / frameWidth;
            }else {
                // photo source wide, destination high
                newHeight = sourceHeight;
                newWidth = newHeight * frameWidth / frameHeight;
            }

            rect = new Rect();
            rect.top    = (int) ((sourceHeight - newHeight) / 2);
            rect.left   = (int) ((sourceWidth - newWidth) / 2);
            rect.bottom = (int) (rect.top + newHeight);
            rect.right  = (int) (rect.left + newWidth);
            Logger.info("CollageUtils", "rect:" + rect.toShortString());
        }
        return rect;

    }
    /**
     * Orders A before B (-1) when A lies entirely above B, or when the two overlap vertically and
     * A lies entirely left of B; the mirror cases give 1. Null input compares as equal.
     */
    public static int compareRectPosition(RectF rectA, RectF rectB) {
        if (rectA == null || rectB == null) return 0;

        float topA = rectA.top;
        float leftA = rectA.left;
        float heightA = rectA.height();
        float widthA = rectA.width();

        float topB = rectB.top;
        float leftB = rectB.left;
        float heightB = rectB.height();
        float widthB = rectB.width();
        float bottomB = topB + heightB;
        float rightB = leftB + widthB;

        float diff = 0;

        // first distinguishing between vertical and horizontal position
        if (topA + heightA <= topB) return -1;
        if (bottomB <= topA) return 1;

        if (leftA + widthA <= leftB) return -1;
        if (rightB <= leftA) return 1;

        // overlapping rects: order by left edge on the same row, else by top edge
        if (topA == topB) {
            diff = leftA - leftB;
        } else {
            diff = topA - topB;
        }
        if (diff != 0) {
            return (diff < 0? -1:1);
        }

        return 0;
    }

    /**
     * A flagged rect always sorts after an unflagged one; only when the flags match does position
     * decide.
     */
    public static int compareRectPositionWithFlags(boolean flagA, RectF rectA, boolean flagB, RectF rectB) {
        if (flagA && !flagB) return 1;
        if (!flagA && flagB) return -1;

        return compareRectPosition(rectA, rectB);
    }

    /**
     * Grabs the frame at startMs and writes it as a JPEG cache file named with the index and
     * current time. Returns the absolute path, or an empty string when no frame comes back or
     * saving throws.
     */
    public static String saveVideoThumbnail(Uri videoUri, int index, long startMs, StringBuilder message) {
        Bitmap frameBitmap = FFmpegUtils.grabFrame(videoUri, startMs, message);
        String bitmapPath = "collage_video_thumb_" + index + "-" + System.currentTimeMillis();
        if (frameBitmap != null) {
            File destFile = FileUtils.getCacheFile(bitmapPath + ".jpg");
            try {
                BitmapDecoder.saveBitmap(frameBitmap, destFile.getAbsolutePath());
                return destFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }





    /**
     * Mirrors a unit-space rect top to bottom, reading right and bottom as width and height.
     * Example: top 0.1 with height 0.3 becomes top 0.6, bottom 0.9, and the result holds real
     * right and bottom edges.
     */
    public static RectF flipRectVertically(RectF rect) {
        RectF flippedRect = new RectF();
        flippedRect.top = 1 - rect.top - rect.bottom;
        flippedRect.left = rect.left;
        flippedRect.right = flippedRect.left + rect.right;

        flippedRect.bottom = flippedRect.top + rect.bottom;

        return flippedRect;
    }

    public static FrameCache createBorderedView(int layoutIndex, int width, int height, float borderWidth, float radius) {
        // layoutIndex packs group * 100 + item, so 305 selects group 3, item 5.
        int groupId = layoutIndex / 100;
        int id = layoutIndex % 100;

        // The pooled object is configured in place and returned; the cast fails if the entry is
        // not a FrameCache.
        FrameCache frameCache = (FrameCache) EffectPool.getGroup(groupId).get(id);
        frameCache.setBorderWidth(borderWidth);
        frameCache.setBorderRadius(radius);
        frameCache.setSize(width, height);

        return frameCache;
    }

    /**
     * Ascending by the value getRotation returns.
     */
    private static int compareByZ(OverlayControls clip0, OverlayControls clip1) {
        return clip0.getRotation() - clip1.getRotation();
    }

    /**
     * Both clips must be ClipOverlay instances; each index picks its cell rect from the effect.
     */
    private static int compareEffectRects(FrameCache effect, Clip clip0, Clip clip1) {
        ClipOverlay co0 = (ClipOverlay) clip0;
        ClipOverlay co1 = (ClipOverlay) clip1;

        int index0 = co0.getIndex();
        int index1 = co1.getIndex();

        RectF rect0 = effect.getBorderRect(index0);
        RectF rect1 = effect.getBorderRect(index1);

        return compareRectPosition(rect0, rect1);
    }

    private static int compareLayoutRects(CollageLayout layout, Clip clip0, Clip clip1) {
        TrimOverlay overlay0 = (TrimOverlay) clip0;
        TrimOverlay overlay1 = (TrimOverlay) clip1;

        int index0 = overlay0.getIndex();
        int index1 = overlay1.getIndex();

        RectF rect0 = layout.getBorderRect(index0);
        RectF rect1 = layout.getBorderRect(index1);

        // Layout rects are flipped so compareRectPosition sees top-down coordinates.
        rect0 = flipRectVertically(rect0);
        rect1 = flipRectVertically(rect1);

        return compareRectPosition(rect0, rect1);
    }

    /**
     * Only video clips with a view are moved. The cell rect is in unit space and scaled by the
     * source size; borderX is added to the left margin only.
     */
    public static void layoutView(View view, OverlayControls clip, StickerItem stickerItem, int sourceWidth, int sourceHeight, int borderX, int drawClipWidth, int drawClipHeight, int index) {
        if (clip.isVideo() && view != null) {
            RectF borderRect = stickerItem.getBorderRect(index);
            int x, y;

            if (stickerItem instanceof MaskRenderer) {
                // centre the view on the middle of the cell
                float offsetY = (borderRect.top + borderRect.height() / 2.0f) * sourceHeight;
                float offsetX = (borderRect.left + borderRect.width() / 2.0f) * sourceWidth;

                y = (int) offsetY - drawClipHeight / 2;
                x = (int) offsetX - drawClipWidth / 2;

                // additional offset for a point
                PointF centerPoint = stickerItem.getBorderPoint(index);
                if (centerPoint != null) {
                    // The border point is a unit offset, scaled by the source size like the rect.
                    x += centerPoint.x * sourceWidth;
                    y += centerPoint.y * sourceHeight;
                }
            } else {
                // a point coordinate of 1 anchors the view to the far edge of the cell
                PointF centerPoint = stickerItem.getBorderPoint(index);
                if (centerPoint != null && centerPoint.x == 1) {
                    // Right-aligned: left plus width gives the cell's far edge, minus the clip
                    // width.
                    x = (int) ((borderRect.left + borderRect.right) * sourceWidth) - drawClipWidth;
                } else {
                    x = (int) (borderRect.left * sourceWidth);
                }

                if (centerPoint != null && centerPoint.y == 1) {
                    // Vertical coordinates are flipped, so 1 - top is the cell's lower edge on
                    // screen.
                    y = (int) ((1 - borderRect.top) * sourceHeight) - drawClipHeight;
                } else {
                    y = (int) ((1 - borderRect.top - borderRect.bottom) * sourceHeight);
                }
            }

            // The view must already hold FrameLayout.LayoutParams or the cast throws.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

            layoutParams.leftMargin = borderX + x;
            layoutParams.topMargin = y;

            view.setLayoutParams(layoutParams);
        }
    }

    public static void sortByZ(List<OverlayControls> controlsList) {
        Collections.sort(controlsList, (c0, c1) -> compareByZ(c0, c1));
    }

    /**
     * Sorts a copy, so the caller's list keeps its order, then gives ranks 1..n by position. Every
     * clip must also be an OverlayControls.
     */
    public static void assignOrderByEffectRects(List<Clip> clips, FrameCache frameCache) {
        if (clips == null || frameCache == null) return;

        List<Clip> sortedClips = new ArrayList<>(clips);

        Collections.sort(sortedClips, (clip0, clip1) -> compareEffectRects(frameCache, clip0, clip1));

        // assign new orders
        for (int z = 0; z < sortedClips.size(); z++) {
            OverlayControls controls = (OverlayControls) sortedClips.get(z);
            controls.setRotation(z + 1);
        }
    }

    /**
     * Same as assignOrderByEffectRects, but the layout's rects are flipped vertically before the
     * positional comparison.
     */
    public static void assignOrderByLayoutRects(List<Clip> clips, CollageLayout layout) {
        if (clips == null || layout == null) return;

        Logger.info("CollageUtils", clips.size() + ":" + layout.getLabel());

        List<Clip> sortedClips = new ArrayList<>(clips);

        Collections.sort(sortedClips, (clip0, clip1) -> compareLayoutRects(layout, clip0, clip1));

        // assign new orders

        for (int z = 0; z < sortedClips.size(); z++) {
            OverlayControls controls = (OverlayControls) sortedClips.get(z);
            controls.setRotation(z + 1);
        }

    }

    /**
     * Sets the slider's range to 0..durationMs with a minimum span of one second, then places the
     * handles.
     */
    public static void applyTrimRange(com.jaygoo.widget.RangeSeekBar rangeSlider, int durationMs, int startMs, int endMs) {
        final float THRESHOLD_MS = 1000f;

        float maxValue = durationMs;

        // clips no longer than the threshold use a span just under their duration
        float minIntervalMs = THRESHOLD_MS;
        // Example: an 800 ms clip gets a 790 ms minimum span; a 10 ms clip gets 0 and the slider
        // is left unchanged by the check below.
        if (THRESHOLD_MS >= maxValue) {
            minIntervalMs = durationMs - 10;
        }
        // A start at 0 with an end of 999 is widened to a full second.
        if (startMs == 0 && endMs == 999) {
            endMs = 1000;
        }

        Logger.info("CollageUtils", String.format("minIntervalMs:%s, durationMs:%s", minIntervalMs, durationMs));

        // Skips setup when the span is not positive, exceeds the duration, or the duration is not
        // positive.
        if (minIntervalMs > 0 && minIntervalMs <= maxValue && durationMs > 0) {
            try {
                rangeSlider.setRange(0, maxValue, minIntervalMs);
                rangeSlider.setProgress(startMs, endMs);
            } catch (Exception e) {
                e.printStackTrace();

                // The values passed in are logged with the error so the failing input can be
                // reproduced.
                ErrorReporter.logMessage(startMs + ":" + endMs + ":" + minIntervalMs + ":" + durationMs);
                ErrorReporter.report(e);
            }
        }
    }

    public static void applyClipTrim(com.jaygoo.widget.RangeSeekBar rangeSlider, OverlayControls trimOverlay) {
        // A null overlay leaves the slider untouched.
        if (trimOverlay != null) {
            applyTrimRange(rangeSlider, trimOverlay.getSourceDuration(), trimOverlay.getStartTime(), trimOverlay.getEndTime());
        }
    }
}
