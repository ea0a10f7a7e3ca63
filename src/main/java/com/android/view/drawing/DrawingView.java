/*
 * A touch-driven drawing surface: strokes are painted into an offscreen ARGB bitmap made in
 * onSizeChanged, and onDraw copies that bitmap to the screen. onTouchEvent branches on mode: modes
 * 1 and 3 build a smoothed Path and redraw it on each event, mode 2 stamps brushBitmap at spaced
 * points, and mode -1 turns touches away. lastX and lastY carry the last accepted point from DOWN
 * through MOVE to UP. Touch drawing goes through canvas, so onSizeChanged must have run with a
 * nonzero size before the first touch.
 */
package com.android.view.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import reporting.ErrorReporter;

import undo.UndoRedoManager;

public class DrawingView extends View {

    // Constants
    private static final String TAG = "DrawingView";
    /**
     * Minimum movement in x or y, in pixels, before a MOVE adds a curve segment; a move of 3 px on
     * both axes adds nothing and waits for a larger jump.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * A mode-2 stamp needs strictly more than this many pixels of movement on one axis since the
     * last stamp, so a shift of 80 px adds none but 81 px does.
     */
    private static final float STAMP_SPACING = 80;

    // Properties
    private int mode;
    /**
     * Stroke in progress, created on DOWN and set to null on UP, so MOVE and UP outside a stroke
     * find null and skip drawing.
     */
    private Path path;
    /**
     * Positions stamped during the current mode-2 gesture; a new list is made on DOWN only when
     * brushBitmap is set, and it is set to null on UP.
     */
    private List<PointF> points;
    private Bitmap brushBitmap;
    /**
     * Offscreen target of all drawing; canvas wraps this bitmap and both are replaced together in
     * onSizeChanged.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Last accepted touch point, used as the control point of the next curve and as the origin for
     * the tolerance and spacing checks.
     */
    private float lastX, lastY;
    private Paint bitmapPaint;
    private Paint strokePaint;

    /**
     * Inflation constructor; passes defStyle 0 to the full constructor.
     */
    public DrawingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mode = 1;
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Width in dp turned into pixels: on a screen with density 2 the stroke is 12 px wide.
        strokePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.RED);
    }

    public void setUndoRedoManager(UndoRedoManager undoRedoManager) {
    }

    /**
     * Returns the live offscreen bitmap itself; it is recycled and replaced when the view changes
     * size, so a held reference goes stale after a resize.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            try {
                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Logger.log(TAG, "onSizeChanged() " + w + " " + h + " " + oldw + " " + oldh);

        // A zero size keeps the old bitmap. The canvas is rebuilt because the old canvas still
        // targets the recycled bitmap.
        if (w > 0 && h > 0) {
            // Recycling releases the old pixel memory before the new bitmap of the new size is
            // allocated.
            if (bitmap != null) bitmap.recycle();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == -1) {
            // Returning false means the event was not consumed, so the framework stops sending
            // this gesture's later events to the view.
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (mode == 1 || mode == 3) {
                    path = new Path();
                    path.reset();
                    path.moveTo(x, y);
                    lastX = x;
                    lastY = y;
                    canvas.drawPath(path, strokePaint);
                }
                else if (mode == 2) {
                    if (brushBitmap != null) {
                        points = new ArrayList<PointF>();
                        // The stamp's top-left corner goes at the touch point, not its center.
                        canvas.drawBitmap(brushBitmap, x, y, strokePaint);
                        lastX = x;
                        lastY = y;

                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:

                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);

                if (mode == 1 || mode == 3) {
                    if (path != null) {
                        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                            // Curves toward the midpoint of the previous and current points, with
                            // the previous point as control; from (10,10) to (20,30) the segment
                            // ends at (15,20), which smooths the line.
                            path.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
                            lastX = x;
                            lastY = y;
                        }

                        // The whole path is drawn again on every MOVE, even when no segment was
                        // added, painting over the same stroke already on the bitmap.
                        canvas.drawPath(path, strokePaint);
                    }
                }
                else if (mode == 2) {
                    if (brushBitmap != null) {
                        if (dx > STAMP_SPACING || dy > STAMP_SPACING) {
                            canvas.drawBitmap(brushBitmap, x, y, strokePaint);
                            points.add(new PointF(x, y));
                            lastX = x;
                            lastY = y;
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_UP:

                if (mode == 1 || mode == 3) {
                    if (path != null) {
                        // Closes the stroke with a straight line to the last accepted point, which
                        // the final curve stopped short of at a midpoint.
                        path.lineTo(lastX, lastY);
                        canvas.drawPath(path, strokePaint);
                    }
                }

                // Clearing both ends the gesture; a later MOVE in modes 1 and 3 finds no path and
                // draws nothing.
                points = null;
                path = null;

                break;
        }

        // Every event that gets this far, even one that drew nothing, schedules onDraw to copy the
        // bitmap to the screen.
        invalidate();

        return true;
    }
}
