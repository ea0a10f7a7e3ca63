/*
 * Lists the media kinds with the integer codes passed to native start.
 */
package com.android.jni;

public enum MediaKind {
    VIDEO(1),
    AUDIO(2),
    ;

    private final int value;

    MediaKind(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
