package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the jaygoo range bar (RangeSeekBar), written from its callers: a horizontal bar
 * with two thumbs over a range of values. setRange sets the range and the least interval that must
 * stay between the thumbs; setProgress places them. A drag moves the nearer thumb; the listener is
 * told when a drag starts, of each change (isFromUser true while dragging, false from setProgress)
 * and when the drag stops.
 */
public class RangeSeekBar extends View {
    private static final int TRACK_COLOR = 0xFFBDBDBD;
    private static final int RANGE_COLOR = 0xFF1E88E5;
    private static final int DRAGGED_THUMB_COLOR = 0xFF0D47A1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;
    private float minValue = 0f;
    private float maxValue = 100f;
    private float minInterval = 0f;
    private float leftValue = 0f;
    private float rightValue = 100f;
    private OnRangeChangedListener listener;
    /** The thumb being dragged: 1 the left, 2 the right, 0 none. */
    private int dragged;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackHeight = 4 * density;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the range and the least interval between the thumbs, which are moved into it. */
    public void setRange(float min, float max, float minInterval) {
        if (max <= min) {
            throw new IllegalArgumentException("setRange() max must be greater than min! min:" + min + " max:" + max);
        }
        if (minInterval < 0 || minInterval > max - min) {
            throw new IllegalArgumentException("setRange() interval must be from 0 to max - min! interval:" + minInterval);
        }
        this.minValue = min;
        this.maxValue = max;
        this.minInterval = minInterval;
        setProgress(leftValue, rightValue);
    }

    /** Places the thumbs, kept in the range and at least the least interval apart. */
    public void setProgress(float left, float right) {
        leftValue = Math.max(minValue, Math.min(left, maxValue - minInterval));
        rightValue = Math.min(maxValue, Math.max(right, leftValue + minInterval));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, false);
        }
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float xOf(float value) {
        return trackStart() + (value - minValue) / (maxValue - minValue) * trackWidth();
    }

    private float valueAt(float x) {
        float fraction = Math.max(0f, Math.min(1f, (x - trackStart()) / trackWidth()));
        return minValue + fraction * (maxValue - minValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; where they meet, the side of the touch decides.
                float toLeft = Math.abs(x - xOf(leftValue));
                float toRight = Math.abs(x - xOf(rightValue));
                dragged = toLeft < toRight || (toLeft == toRight && x < xOf(leftValue)) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, dragged == 1);
                }
                drag(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                drag(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != 0) {
                    drag(x);
                    boolean isLeft = dragged == 1;
                    dragged = 0;
                    invalidate();
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, isLeft);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the dragged thumb to x, no nearer to the other than the least interval. */
    private void drag(float x) {
        float left = leftValue;
        float right = rightValue;
        if (dragged == 1) {
            left = Math.min(valueAt(x), rightValue - minInterval);
        } else if (dragged == 2) {
            right = Math.max(valueAt(x), leftValue + minInterval);
        }
        if (left != leftValue || right != rightValue) {
            leftValue = left;
            rightValue = right;
            invalidate();
            if (listener != null) {
                listener.onRangeChanged(this, leftValue, rightValue, true);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float leftX = xOf(leftValue);
        float rightX = xOf(rightValue);
        paint.setColor(TRACK_COLOR);
        canvas.drawRect(trackStart(), centerY - trackHeight / 2, trackStart() + trackWidth(), centerY + trackHeight / 2, paint);
        paint.setColor(RANGE_COLOR);
        canvas.drawRect(leftX, centerY - trackHeight / 2, rightX, centerY + trackHeight / 2, paint);
        paint.setColor(dragged == 1 ? DRAGGED_THUMB_COLOR : RANGE_COLOR);
        canvas.drawCircle(leftX, centerY, thumbRadius, paint);
        paint.setColor(dragged == 2 ? DRAGGED_THUMB_COLOR : RANGE_COLOR);
        canvas.drawCircle(rightX, centerY, thumbRadius, paint);
    }
}
