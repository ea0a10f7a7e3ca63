/*
 * Opens a media source for native decoding and mirrors what the native side reports about it. open
 * resolves the Uri to a readable path, or falls back to a /proc path for a content descriptor, and
 * then starts native parsing with the media kind. The parse callbacks fill the format, audio and
 * video fields that the getters return. seek and restart move the native read point, and position
 * holds the value a subclass last stored after stepping. release closes any descriptor before
 * freeing native state.
 */
package com.android.jni;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;

import androidx.annotation.Keep;

import java.io.FileNotFoundException;

import kotlin.jvm.internal.Intrinsics;

import app.util.AppContextHolder;
import logging.Logger;
import util.FileUtils;
import util.TimeUtils;
import util.UriPathResolver;
import reporting.ErrorReporter;

public class FrameGrabber {

    private int channels;
    private int sampleRate;

    private int videoWidth;
    private int videoHeight;
    private double frameRate;
    /**
     * Both onAudioParsed and onVideoParsed write this field, so whichever of them runs later
     * decides it.
     */
    private long durationUs;
    /**
     * Written through setPosition, where subclasses store each nativeNext result and treat -1 as
     * the end of frames.
     */
    private long position;
    private float rotation;
    private MediaKind mediaKind;
    private String formatName;

    private String videoCodec;
    private String audioCodec;
    private String audioMime;

    /**
     * onAudioParsed sets this to true, but onVideoParsed overwrites it with its own argument, so
     * the later callback decides.
     */
    private boolean hasAudio;
    private int audioFormat;

    /**
     * Opened only when open falls back to the content resolver. It stays open while native code
     * reads through the /proc path and is closed in release.
     */
    private ParcelFileDescriptor fileDescriptor;

    @Keep
    private long nativeContext;

    private final native void nativeStart(String filePath, int type);
    native private void nativeRestart();
    native protected long nativeNext();
    native private void nativeSeek(long timeUs);
    native private void nativeRelease();
    native protected void nativeSetup();

    // Called from native
    @Keep
    private final void onFormatParsed(String value) {
        formatName = value;
    }

    // Called from native
    @Keep
    private final void onAudioParsed(int sampleRate, int channels, int format, long duration, String mime, String codec) {

        Logger.debug("FrameGrabber", "onAudioParsed() " + channels + ", " + format + ", " + duration);

        this.sampleRate = sampleRate;
        this.channels = channels;
        this.audioFormat = format;
        this.durationUs = duration;
        this.hasAudio = true;
        this.audioMime = mime;
        audioCodec = codec;
    }

    // Called from native
    @Keep
    private final void onVideoParsed(boolean hasAudio, int width, int height, double frameRate, long duration, float rotation, String codec) {

        Logger.debug("FrameGrabber", "onVideoParsed() " + width + ", " + height + ", " + duration + " " + hasAudio);

        this.hasAudio = hasAudio;
        this.rotation = rotation;
        this.videoWidth = width;
        this.videoHeight = height;
        this.frameRate = frameRate;
        this.durationUs = duration;
        videoCodec = codec;
    }


    /**
     * Subclasses override nativeSetup, so this call runs the subclass's native setup instead of
     * this class's own.
     */
    public FrameGrabber() {
        nativeSetup();
    }

    public final int getChannels() {
        return channels;
    }

    public final long getDurationUs() {
        return durationUs;
    }

    public final double getFrameRate() {
        return frameRate;
    }

    public final boolean hasAudio() {
        return hasAudio;
    }

    public final int getVideoHeight() {
        return videoHeight;
    }

    public final float getRotation() {
        return rotation;
    }

    public final int getSampleRate() {
        return sampleRate;
    }

    public final long getPosition() {
        return position;
    }

    public final String getAudioMime() {
        return audioMime;
    }

    public final int getVideoWidth() {
        return videoWidth;
    }

    public void release() {
        try {
            Logger.debug("FrameGrabber", "release()");
            // A null descriptor means open used a direct path, so only native state needs freeing.
            if (fileDescriptor != null) fileDescriptor.close();
            nativeRelease();
        } catch (Throwable t) {
            // close() may throw a checked IOException; pass it on unchanged
            throw sneakyThrow(t);
        }
    }

    public void restart(long timeStartUs) {
        Logger.debug("FrameGrabber", "restart()");
        // The native reader is reset first and then moved, so reading resumes at timeStartUs.
        nativeRestart();
        seek(timeStartUs);
    }

    public final void seek(long timeUs) {
        Logger.debug("FrameGrabber", "seek()");

        try {
            // Failures are printed, logged with the current toString state and reported, but not
            // rethrown, so the caller carries on.
            nativeSeek(timeUs);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.log(this.toString());
            ErrorReporter.recordException(e);
        }
    }

    public final void setPosition(long pos) {
        this.position = pos;
    }

    public void open(Uri uri, MediaKind type) throws FileNotFoundException {

        Intrinsics.checkNotNullParameter(uri,"uri");
        Intrinsics.checkNotNullParameter(type, "type");

        mediaKind = type;
        var filePath = UriPathResolver.getPath(uri);
        Logger.debug("FrameGrabber", uri + "  " + filePath);
        // A resolved path is used directly when it is readable or the Uri counts as a local file.
        // A null path always falls back to the descriptor.
        boolean canUseFile = (filePath != null && (FileUtils.canRead(filePath) || TimeUtils.isLocalFile(uri)));
        Logger.debug("FrameGrabber", Intrinsics.stringPlus("canUseFile ", canUseFile));

        if (!canUseFile) {
            var context = AppContextHolder.getContext();
            Intrinsics.checkNotNull(context);
            ContentResolver content = context.getContentResolver();
            fileDescriptor = content.openFileDescriptor(uri, "r");

            if (fileDescriptor != null) {
                int pid = Process.myPid();
                // The /proc/<pid>/fd/<n> form gives native code a path to the open descriptor,
                // e.g. pid 1234 and fd 57 give /proc/1234/fd/57.
                filePath = "/proc/" + pid + "/fd/" + ((fileDescriptor == null) ? null : fileDescriptor.getFd());
            } else {
                // filePath keeps its resolved value here, which may be null.
                Logger.error("FrameGrabber", Intrinsics.stringPlus("descriptor is null ", uri));
            }
        }

        // Throws when neither route produced a path, before anything reaches native code.
        Intrinsics.checkNotNull(filePath);
        // The kind's integer code goes with the path, 1 for video and 2 for audio.
        nativeStart(filePath, type.getValue());
    }

    @Override
    public String toString() {
        // Throws until open has stored a media kind, because the choice of fields depends on it.
        if (mediaKind == null) {
            Intrinsics.throwUninitializedPropertyAccessException("type");
        }
        // Audio sources print the audio fields, and every other kind prints the video fields.
        if (mediaKind == MediaKind.AUDIO) {
            return "formatName:" + formatName + ", codec:" + audioCodec + ", sampleRate:" + sampleRate +
                    ", channels:" + channels + ", format:" + audioFormat + ", durationUs:" + durationUs + ", rotation:" + rotation;
        } else {
            return "formatName:" + formatName + ", codec:" + videoCodec + ", width:" + videoWidth +
                    ", height:" + videoHeight + ", frameRate:" + frameRate + ", hasAudio:" + hasAudio + ", durationUs:" + durationUs + ", rotation:" + rotation;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class FrameGrabberCompanion {
        private FrameGrabberCompanion() {
        }
    }
}
