package com.jaygoo.widget;

/**
 * Stand-in for the jaygoo range bar's listener (OnRangeChangedListener): told of every change of
 * the two values, and when a drag of the left or the right thumb starts and stops.
 */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
