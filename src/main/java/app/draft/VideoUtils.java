/*
 * Estimates export settings and reads the metadata of video files. targetSize turns a resolution
 * label and a crop ratio into a frame size rounded to multiples of 16. estimateBitRate picks a
 * video bit rate from that size and the frame rate, and estimateFileSize combines both with a
 * fixed audio rate into a formatted size. parseVideo opens a file path or a content Uri with
 * MediaMetadataRetriever, fills a VideoTrackInfo through readMetadata and appends a diagnostic
 * trace to the caller's StringBuilder; isValidVideo checks the result. The two clip filters split
 * a mixed clip list by type.
 */
package app.draft;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import clips.AudioClip;
import clips.VideoClip;
import logging.Logger;
import app.media2.VideoTrackInfo;
import app.overlay.Clip;
import util.FileUtils;
import app.util.TimeFormatter;
import util.UriPathResolver;

public class VideoUtils {


    /**
     * Returns bits per second. Tiers are checked from the largest pixel count down: 4k, 1440p,
     * 1080x1080 and 720x720, each with a high rate and a low rate split at 40 fps. Below 720x720
     * the rate is 2.5 Mbps, or 4 Mbps above 40 fps. At exactly 40 fps the 4k tier takes its high
     * rate and every other tier its low one. Example: 1616x1088 at 30 fps is 1,758,208 pixels,
     * which is at least 1,166,400 and under 3,686,400, so the rate is 8 Mbps.
     */
    public static long estimateBitRate(int w, int h, double frameRate) {
        long bitRate = 1 * 2500 * 1000;

        if (frameRate > 40) {
            // 50fps 60fps
            bitRate = 4000 * 1000;
        }

        if (w * h >=  3840 * 2160) {
            // 4k
            if (frameRate < 40) {
                //30fps or 25 fps
                bitRate = 40000 * 1000;
            } else {
                bitRate = 60000 * 1000;
            }

        } else if (w*h >= 2560 * 1440) {
            //2k
            if (frameRate > 40) {
                bitRate = 24000 * 1000;
            } else {
                bitRate = 16000 * 1000;
            }

        } else if (w*h >= 1080*1080){
            //1080p
            if (frameRate > 40) {
                bitRate = 12000 * 1000;
            } else {
                bitRate = 8000 * 1000;
            }

        } else if (w*h >= 720*720){
            //720p
            if (frameRate > 40) {
                bitRate = (long) (7.5 * 1000 * 1000);
            } else {
                bitRate = 5000 * 1000;
            }

        }

        return bitRate;
    }

    /**
     * The label's suffix sets the base side, which is 720 unless the label ends with 480, 1080, 2k
     * or 4k. A ratio above 1 widens the frame and a ratio below 1 makes it taller, and each side
     * is then rounded to the nearest multiple of 16. Example: "1080" with ratio 1.5 gives
     * 1620x1080; 101.25 and 67.5 sixteenths round to 101 and 68, so the result is 1616x1088.
     */
    public static Point targetSize(String value, float videoCropRatio) {
        int base= 720;
        if (value.endsWith("480")) {
            base = 480;
        }
        if (value.endsWith("2k")) {
            base = 1440;
        } else if (value.endsWith("4k")) {
            base = 2160;
        } else if (value.endsWith("1080")) {
            base = 1080;
        }

        int w = base, h = base;
        if (videoCropRatio > 1f) {
            w = (int) (w *  videoCropRatio);
        } else if (videoCropRatio < 1f) {
            h= (int) (w / videoCropRatio);
        }

        if (w % 16 != 0) {
            w = Math.round(1f*w/16) * 16;
        }

        if (h % 16 != 0) {
            h = Math.round(1f*h/16) * 16;
        }

        return new Point(w, h);
    }

    /**
     * Adds 128 kbps for audio and multiplies by whole seconds, since durationMs/1000 truncates; a
     * duration under 1000 ms gives zero bytes. Example: 1616x1088 at 30 fps for 10,500 ms is 10 s
     * at 8,128,000 bits per second, which is 10,160,000 bytes.
     */
    public static String estimateFileSize(String value, float videoCropRatio, double frameRate, int durationMs) {
        Point size = targetSize(value, videoCropRatio);

        int w = size.x;
        int h = size.y;
        long videoBitRate = estimateBitRate(w, h, frameRate);
        long totalBitRate = videoBitRate + 128000;
        long totalBytes = (durationMs/1000) * totalBitRate / 8;

        Logger.log("VideoUtils", "w:"+w+" h:"+h+ " bitRate:" + videoBitRate
                + " totalBytes:"+totalBytes +" frameRate:"+frameRate);
        return TimeFormatter.formatBytes(totalBytes);
    }

    /**
     * A missing key leaves its field unchanged, and scaleX, scaleY and offsetY receive the raw
     * width, height and duration. A value that does not parse throws NumberFormatException, which
     * parseVideo catches. Each flag is true only for the string "yes".
     */
    private static void readMetadata(MediaMetadataRetriever retriever, VideoTrackInfo v)  {
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        if (width != null) {
            v.width = Float.parseFloat(width);
            v.scaleX = v.width;
        }

        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (height != null) {
            v.height = Float.parseFloat(height);
            v.scaleY = v.height;
        }
        String 	duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        if (duration != null) {
            v.durationMs = Integer.parseInt(duration);
            v.offsetY = v.durationMs;
        }

        String  rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (rotation != null) {
            v.rotation = Float.parseFloat(rotation);
        }

        String 	hasA = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        v.hasAudio = hasA != null && hasA.equals("yes");
        String 	hasV = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
        v.hasVideo = hasV != null && hasV.equals("yes");
    }


    /**
     * Keeps the VideoClip instances in input order, in a new list; an empty input gives an empty
     * list.
     */
    public static List<VideoClip> getVideoClips(List<Clip> clips) {
        List<VideoClip> videoClips = new ArrayList<>();
        for(Clip clip:clips) {
            if (clip instanceof VideoClip) {
                videoClips.add((VideoClip)clip);
            }
        }
        return videoClips;
    }


    /**
     * Same filter as getVideoClips, applied to AudioClip instances.
     */
    public static List<AudioClip> getAudioClips(List<Clip> clips) {
        List<AudioClip> audioClips = new ArrayList<>();
        for(Clip clip:clips) {
            if (clip instanceof AudioClip) {
                audioClips.add((AudioClip)clip);
            }
        }
        return audioClips;
    }

    public static boolean isValidVideo(VideoTrackInfo v) {
        return v != null && v.hasVideo && v.width > 0 && v.height > 0 && v.durationMs > 0;
    }

    /**
     * A legacy file path is read directly, and only if the file exists; otherwise a non-null Uri
     * is opened read-only through the content resolver. When neither applies, the track is
     * returned without a uri or any metadata read. Exceptions while opening or reading are caught
     * and their messages appended to s, so a failure shows only in s and in the returned fields.
     */
    public static VideoTrackInfo parseVideo(Context context, Uri uri, StringBuilder s) {

        VideoTrackInfo v = new VideoTrackInfo();
        ParcelFileDescriptor parcelFileDescriptor = null;
        MediaMetadataRetriever retriever = null;

        String realPath = UriPathResolver.getPath(uri);
        Logger.log("VideoUtils", "parseVideo:" + uri);
        Logger.log("VideoUtils", "path:" + realPath);
        boolean islegacy = FileUtils.isLegacyPath(realPath);
        Logger.log("VideoUtils", "isLegacy:" + islegacy);

        s.append(" path:");
        s.append(realPath);
        s.append(" isLegacy:");
        s.append(islegacy);
        try {
            retriever = new MediaMetadataRetriever();
            if (realPath != null && islegacy) {
                File f = new File(realPath);
                s.append(" canRead:");
                s.append(f.canRead());
                s.append(" exists:");
                s.append(f.exists());
                if (f.exists()) {
                    v.uri = uri;
                    retriever.setDataSource(realPath);
                    readMetadata(retriever, v);
                }
            } else if (uri != null) {
                parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                v.uri = uri;
                Logger.log("VideoUtils", "setDataSource()");
                retriever.setDataSource(parcelFileDescriptor.getFileDescriptor());
                Logger.log("VideoUtils", "setDataSource() done");
                readMetadata(retriever, v);
            }
        } catch (Exception e) {
            e.printStackTrace();
            s.append(" parseVideo:" + e.getMessage());
        } finally {
            // The retriever and the descriptor are released on every path, and the track is
            // appended to s even after a failure.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            s.append(v.toString());

            Logger.log("VideoUtils", v.toString());
        }

        // A rotated video reports its size before rotation
        if (v.rotation % 180.0f != 0.0f) {
            // Example: a 1920x1080 stream with rotation 90 or 270 becomes 1080x1920, while 0 and
            // 180 leave it unchanged.
            float temp = v.width;
            v.width = v.height;
            v.height = temp;
        }

        return v;
    }

}
