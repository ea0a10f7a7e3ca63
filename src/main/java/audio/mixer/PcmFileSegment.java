/*
 * Serves one time span of a decoded audio file as raw PCM bytes. prepare() decodes the whole
 * source once into a cache file named from a hash of its Uri, or reuses a non-empty one, then
 * opens it and seeks to the span start. read() copies bytes until the span's byte count runs out,
 * and reset() rewinds for repeating. Volume is not applied here: AudioTrack2 scales what read()
 * returns by getVolume().
 */
package audio.mixer;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.android.jni.AudioDecoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import app.util.AppContextHolder;
import logging.Logger;
import util.FileUtils;
import util.TimeUtils;
import util.UriPathResolver;

public class PcmFileSegment implements AudioSegment {
    /**
     * Key matched in updateVolumes(); AudioMixer uses 100 for the music track.
     */
    private final int trackId;
    private final Uri uri;
    private final long startUs;
    /**
     * Not final: an end of -1 is replaced in prepare() by the decoded data's length.
     */
    private long endUs;
    private volatile float volume;
    private boolean ready;
    private long remainingBytes;
    private RandomAccessFile pcmFile;
    private boolean repeat;

    public PcmFileSegment(int trackId, Uri uri, long startUs, long endUs, float volume, boolean repeat) {
        this.trackId = trackId;
        this.uri = uri;
        this.startUs = startUs;
        this.endUs = endUs;
        this.volume = volume;
        this.repeat = repeat;
    }

    private void closeFile() throws IOException {
        if (pcmFile != null) {
            pcmFile.close();
        }
    }

    public static void deleteCachedPcm(Uri uri) {
        // Must build the same cache name as prepare(), or the deleted file is not the one that
        // gets reused.
        File pcmFile = FileUtils.getCacheFile("decode_pcm_" + FileUtils.hash(uri.toString()) + ".pcm", false);
        if (pcmFile != null && pcmFile.exists()) {
            pcmFile.delete();
        }
    }

    private void seekToStart() throws IOException {
        if (pcmFile != null) {
            // For a span from 1 s to 3 s this is 2,000,000 us, or 352800 bytes at 176400 bytes per
            // second, kept at a multiple of 4 so reads stay on whole stereo frames.
            remainingBytes = AudioMixer.usToBytes(endUs - startUs);
            Logger.log("AudioTrackSegment", "numOfBytesToRead:" + remainingBytes);
            long skipBytes = AudioMixer.usToBytes(startUs);
            pcmFile.seek(skipBytes);
        }
    }

    @Override
    public void reset() {
        try {
            seekToStart();
        } catch (IOException e) {
            // A failed seek leaves the segment unready, so later read() calls return 0 and fill()
            // moves past it.
            ready = false;
            e.printStackTrace();
        }
    }

    @Override
    public float getVolume() {
        return this.volume;
    }

    @Override
    public long getDurationUs() {
        return this.endUs - this.startUs;
    }

    @Override
    public void destroy() {
        try {
            closeFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isRepeat() {
        return repeat;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void prepare() {
        Logger.log("AudioTrackSegment", "startTimeUs:" + startUs + " endTimeUs:" + endUs + " volume:" + volume + " isRepeat:" + repeat);
        ParcelFileDescriptor pfd = null;
        try {
            final File pcm = FileUtils.getCacheFile("decode_pcm_" + FileUtils.hash(uri.toString()) + ".pcm", false);
            Logger.log("AudioTrackSegment", "audioUri:" + uri + " pcm file name:" + pcm.getAbsolutePath() + " exists:" + pcm.exists() + " length:" + pcm.length());
            if (!pcm.exists() || pcm.length() <= 0) {
                final String filePath = UriPathResolver.getPath(uri);
                // Only a resolved path passing one of these checks is decoded by path; otherwise
                // the Uri is opened as a descriptor.
                final boolean isFilePath = filePath != null && (FileUtils.isFile(filePath) || TimeUtils.isLocalFile(uri));
                Logger.log("AudioTrackSegment", "path:" + filePath);
                if (isFilePath) {
                    // Decode from the file path.
                    AudioDecoder.companion.decode(filePath, pcm.getAbsolutePath(), 0L, -1L);
                } else {
                    // Decode from the file descriptor.
                    pfd = AppContextHolder.getContext().getContentResolver().openFileDescriptor(uri,"r");
                    if (pfd != null) {
                        AudioDecoder.companion.decodeFd(pfd.getFd(), pcm.getAbsolutePath(), 0L, -1L);
                    }
                }
            } else {
                Logger.log("AudioTrackSegment", "Use existing PCM file.");
            }
            // -1 marks an open end, so the span runs to the end of the decoded data.
            if (endUs == -1L) {
                endUs = AudioMixer.bytesToUs(pcm.length());
            }
            pcmFile = new RandomAccessFile(pcm, "r");
            seekToStart();
            // Reached only after the file opened and the seek succeeded; any exception above
            // leaves it false.
            ready = true;
        } catch (Exception e) {
            ready = false;
            e.printStackTrace();
        } finally {
            // The descriptor is needed only for decodeFd, so it is closed whether or not decoding
            // succeeded.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int read(byte[] buffer, int outputOffset) {
        if (!ready) {
            return 0;
        }
        try {
            // Bounded by both the buffer space left and the span, so reading stops at the span end
            // even when the file goes on.
            int numberOfBytesToRead = (int) Math.min(buffer.length - outputOffset, remainingBytes);
            // RandomAccessFile.read returns -1 at end of file; fill() counts that as no bytes.
            int bytesRead = pcmFile.read(buffer, outputOffset, numberOfBytesToRead);
            remainingBytes -= bytesRead;
            return bytesRead;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void updateVolumes(Map<Integer, Float> volumes) {
        for (Map.Entry<Integer, Float> entry : volumes.entrySet()) {
            // Segments whose id has no entry keep their current volume.
            if (entry.getKey() == trackId) {
                volume = entry.getValue();
                break;
            }
        }
    }

    @Override
    public void stopRepeat() {
        // AudioMixer calls this through stopRepeatAll(), so the segment is read once and fill()
        // then advances past it.
        this.repeat = false;
    }
}
