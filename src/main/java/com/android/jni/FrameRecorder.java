/*
 * Encodes a video file through native code. The constructor sets up the native side, and start or
 * startEncoder then opens the output with size, frame rate, encoder code and an estimated bit
 * rate. record adds YUV frames stamped in seconds, recordAudio adds audio from a file, and flush
 * and release finish the output and free the native state. Audio progress arrives through
 * onAudioProgress and goes to an optional listener.
 */
package com.android.jni;

import androidx.annotation.Keep;

import app.draft.VideoUtils;

import kotlin.jvm.internal.Intrinsics;

public final class FrameRecorder {

    @Keep
    private long nativeContext;

    private native void nativeSetup();
    private native void nativeStart(String path, boolean hasAudio, int videoWidth, int videoHeight, int frameRate, int type, long bitRate);
    private final native void nativeRecord(double timeInSec, YuvImage image);
    private final native void nativeRecordAudio(String filePath);
    private final native void nativeFlush();
    private final native void nativeRelease();

    public final void start(String path, boolean hasAudio, int videoWidth, int videoHeight) {
        Intrinsics.checkNotNullParameter(path, "path");
        // round odd dimensions up to the next even value
        if (videoWidth % 2 != 0) {
            // For example, 1081x721 becomes 1082x722, while even sizes pass through unchanged.
            videoWidth += 1;
        }
        if (videoHeight % 2 != 0) {
            videoHeight += 1;
        }
        // This entry point fixes the frame rate at 30 and uses H264, whose code is 1.
        startEncoder(path, hasAudio, videoWidth, videoHeight, 30, EncoderType.H264);
    }

    public final void startEncoder(String path, boolean hasAudio, int videoWidth, int videoHeight, int frameRate, EncoderType encoderType) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(encoderType, "encoderType");
        // The estimate depends only on size and frame rate and reaches native in bits per second.
        long bitRate = VideoUtils.estimateBitRate(videoWidth, videoHeight, frameRate);
        nativeStart(path, hasAudio, videoWidth, videoHeight, frameRate, encoderType.getValue(), bitRate);
    }

    /**
     * Set through setProgressListener, and it may be null.
     */
    private AudioProgressListener progressListener;

    public final void record(long pts, YuvImage yuv) {
        Intrinsics.checkNotNullParameter(yuv, "image");
        // Converts microseconds to seconds, e.g. 1,500,000 becomes 1.5. The multiplication by 1.0
        // keeps the division in floating point.
        double ptsInSec = pts * 1.0 / 1000000;
        nativeRecord(ptsInSec, yuv);
    }

    public final void recordAudio(String audioPath) {
        Intrinsics.checkNotNullParameter(audioPath, "audioPath");
        nativeRecordAudio(audioPath);
    }

    @Keep
    public final void onAudioProgress(double progress) {
        // Progress reports are dropped while no listener is set.
        if (progressListener != null) progressListener.onProgress(progress);
    }

    public final void flush() {
        nativeFlush();
    }

    public final void release() {
        nativeRelease();
    }

    public FrameRecorder() {
        nativeSetup();
    }

    public interface AudioProgressListener {
        void onProgress(double progress);
    }

    public final void setProgressListener(AudioProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public static final class FrameRecorderCompanion {

        private FrameRecorderCompanion() {
        }
    }
}
