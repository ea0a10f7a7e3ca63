/*
 * Lists the quarter-turn orientations with the integer codes passed to native filter setup.
 */
package com.android.jni;

public enum Orientation {
    UP(0),
    RIGHT(1),
    DOWN(2),
    LEFT(3),
    ;

    private final int value;

    Orientation(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
