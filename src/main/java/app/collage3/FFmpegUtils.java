/*
 * Wraps the native frame grabbers to check and probe media files and to pull single frames. Each
 * method opens its own grabber on the URI, reads what it needs, and releases it in a finally
 * block, so no grabber outlives a call. Failures never propagate: the exception text, and the
 * grabber when one was created, are appended to the caller's debug builder. The probe methods then
 * return an info object left at its defaults.
 */
package app.collage3;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import com.android.jni.FrameGrabber;
import com.android.jni.FrameYuvGrabber;
import com.android.jni.MediaKind;
import com.android.jni.YuvImage;

import logging.Logger;

import app.media2.AudioTrackInfo;
import app.media2.VideoTrackInfo;

import reporting.ErrorReporter;

/**
 * Helper class wrapping ffmpeg calls.
 */
public class FFmpegUtils {

    /** Check if an audio URI is valid and playable. */
    public static Pair<Boolean, String> isValidFile(Uri uri, StringBuilder debug) {
        // Returns whether the URI has playable audio, together with its MIME type; on failure the
        // pair is (false, null).
        boolean isValid = false;
        String mime = null;
        FrameGrabber grabber = null;
        try {
            grabber = new FrameGrabber();
            grabber.open(uri, MediaKind.AUDIO);
            // Valid means audio is present with positive channel count, sample rate and duration.
            isValid = grabber.hasAudio()
                    && grabber.getChannels() > 0
                    && grabber.getSampleRate() > 0
                    && grabber.getDurationUs() > 0;
            // The MIME type is read even when the audio is not valid.
            mime = grabber.getAudioMime();
            Logger.info("FFmpegUtils", "isValid:" + isValid + " mime:" + mime);
        } catch (Exception e) {
            e.printStackTrace();
            if (grabber != null) {
                debug.append(" grabber:").append(grabber);
            }
            debug.append(e.getMessage());
        } finally {
            if (grabber != null) {
                grabber.release();
            }
        }
        return new Pair<>(isValid, mime);
    }

    /** Probe audio duration, channels, sample-rate, codec. */
    public static AudioTrackInfo probeAudio(Uri uri, StringBuilder debug) {
        // hasAudio starts false so any failure or zero duration leaves the result marked as having
        // no audio, with the URI still set.
        AudioTrackInfo info = new AudioTrackInfo();
        info.hasAudio = false;
        info.uri = uri;
        FrameGrabber grabber = null;
        try {
            grabber = new FrameGrabber();
            grabber.open(uri, MediaKind.AUDIO);
            long durationUs = grabber.getDurationUs();
            if (durationUs > 0) {
                info.durationUs = durationUs;
                info.channelCount = grabber.getChannels();
                info.sampleRate = grabber.getSampleRate();
                // hasAudio ends true only when duration, channel count and sample rate are all
                // positive.
                if (info.channelCount > 0 && info.sampleRate > 0) {
                    info.hasAudio = true;
                }
                info.codecName = grabber.getAudioMime();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (grabber != null) {
                debug.append(" grabber:").append(grabber);
            }
            debug.append(e.getMessage());
        } finally {
            if (grabber != null) {
                grabber.release();
            }
        }
        // The resulting info is appended to the debug builder whether or not probing succeeded.
        debug.append(info);
        Logger.info("FFmpegUtils", info.toString());
        return info;
    }

    /** Probe video metadata: width, height, duration, rotation, frame rate. */
    public static VideoTrackInfo probeVideo(Uri uri, StringBuilder debug) {
        // Fields stay at their defaults, including hasVideo, unless width, height and duration are
        // all positive.
        VideoTrackInfo info = new VideoTrackInfo();
        FrameGrabber grabber = null;
        try {
            grabber = new FrameGrabber();
            grabber.open(uri, MediaKind.VIDEO);
            int videoWidth = grabber.getVideoWidth();
            int videoHeight = grabber.getVideoHeight();
            // Microseconds are converted to whole milliseconds; for example, 2,500,000 us gives
            // 2500 ms.
            int durationMs = (int)(grabber.getDurationUs() / 1000L);
            if (videoWidth > 0 && videoHeight > 0 && durationMs > 0) {
                info.uri = uri;
                info.durationMs = durationMs;
                info.offsetY = durationMs;
                info.rotation = grabber.getRotation();
                // For quarter-turn rotations, width and height are swapped so they describe the
                // frame as displayed: a 1920x1080 stream at rotation 90 gives width 1080 and
                // height 1920.
                if (info.rotation % 180.0f == 0.0f) {
                    info.width = videoWidth;
                    info.height = videoHeight;
                } else {
                    info.width = videoHeight;
                    info.height = videoWidth;
                }
                info.hasVideo = true;
                info.hasAudio = grabber.hasAudio();
                info.frameRate = grabber.getFrameRate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (grabber != null) {
                debug.append(" grabber:").append(grabber);
            }
            debug.append(e.getMessage());
        } finally {
            if (grabber != null) {
                grabber.release();
            }
        }
        debug.append(info);
        Logger.info("FFmpegUtils", info.toString());
        return info;
    }

    /** Grab a single video frame as Bitmap. */
    public static Bitmap grabFrame(Uri videoUri, long timeUs, StringBuilder debug) {
        // Returns null when no frame can be decoded or any step fails; failures are also sent to
        // the error reporter.
        FrameYuvGrabber grabber = null;
        Bitmap frame = null;
        try {
            grabber = new FrameYuvGrabber();
            grabber.open(videoUri, MediaKind.VIDEO);
            // Output is set to the stream's rotation over the full frame from the origin, so the
            // bitmap is the whole rotated picture.
            grabber.configureOutput(grabber.getRotation(), 0, 0, grabber.getVideoWidth(), grabber.getVideoHeight());
            // The grabber seeks to the time in microseconds, and the first image decoded after
            // that becomes the frame.
            grabber.seek(timeUs);
            YuvImage yuvImage = grabber.nextYuvImage();
            if (yuvImage != null) {
                frame = yuvImage.toBitmap();
            }
        } catch (Exception e) {
            e.printStackTrace();
            debug.append(grabber.toString());
            debug.append(e.getMessage());
            ErrorReporter.report(e);
        } finally {
            if (grabber != null) grabber.release();
        }
        return frame;
    }
}
