/*
 * Lists the encoder choices, each carrying the integer code passed to native start.
 */
package com.android.jni;

public enum EncoderType {
    H264(1),
    MPEG(0),;

    private final int value;

    EncoderType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
