/*
 * Exposes two native audio decode calls that write to an output path, one reading from an input
 * path and one from an already open file descriptor. The single companion instance forwards each
 * call unchanged to the matching static native method.
 */
package com.android.jni;

public final class AudioDecoder {

    public static final native void nativeDecode(String inputPath, String outputPath, long inSample, long outSample);
    public static final native void nativeDecodeFD(int fd, String outputPath, long sampleTime, long duration);

    public static final DecodeDispatcher companion = new DecodeDispatcher();

    public static final class DecodeDispatcher {

        private DecodeDispatcher() {
        }

        public final void decode(String inputPath, String outputPath, long inSample, long outSample) {
            AudioDecoder.nativeDecode(inputPath, outputPath, inSample, outSample);
        }

        public final void decodeFd(int fd, String outputPath, long sampleTime, long duration) {
            AudioDecoder.nativeDecodeFD(fd, outputPath, sampleTime, duration);
        }
    }
}
