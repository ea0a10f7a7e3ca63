/*
 * Drives a take through three states. startRecording opens the microphone, the native encoder, a
 * YUV frame, a bitmap and a framebuffer with its texture, then enters RECORDING. onFrame encodes a
 * frame on each new timestamp, and stopRecording or cancelRecording release everything and leave
 * PAUSED. setOutputUri and setSize must come before startRecording, which uses both, and onFrame
 * must run where the GL context used by startRecording is current. The listener gets status 2 at
 * the start and 4 for a finished file.
 */
package encoder;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.opengl.GLES20;

import com.android.jni.FrameRecorder;
import com.android.jni.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import app.gl.GlUtils;

import recorder.VideoRecorder;

import reporting.ErrorReporter;

/**
 * Records a GL view's picture and the microphone to an MP4 file with the app's own encoder,
 * com.android.jni.FrameRecorder (H.264 and AAC). Each new camera frame is drawn again
 * (Listener.drawPreview) into a framebuffer of the recording size, read back and encoded at its
 * time from the first frame; the microphone's samples up to that time are kept, and go into the
 * file as its sound when the take stops.
 */
public class Mp4Recorder implements VideoRecorder {
    private static final int SAMPLE_RATE = 44100;
    /**
     * After stopRecording or cancelRecording the state is PAUSED, never READY again, so isReady
     * stays false for this instance.
     */
    private static final int READY = 0, RECORDING = 1, PAUSED = 2;

    private Listener listener;
    /**
     * volatile so that a change made on one thread is seen by onFrame on another.
     */
    private volatile int state = READY;
    private Uri outputUri;
    private int width, height;
    private FrameRecorder encoder;
    private YuvImage frame;
    private Bitmap bitmap;
    private ByteBuffer pixels;
    /**
     * One row of pixels, reused for every row of every frame.
     */
    private int[] row;
    private final int[] frameBuffer = new int[1];
    private int texture = -1;
    /**
     * firstFrameNs is -1 until the first frame arrives; lastFrameUs holds the last encoded time so
     * that repeated timestamps are skipped.
     */
    private long firstFrameNs, lastFrameUs;
    private AudioRecord microphone;
    private ByteArrayOutputStream sound;

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isReady() {
        return state == READY;
    }

    @Override
    public boolean isPaused() {
        return state == PAUSED;
    }

    @Override
    public boolean isRecording() {
        return state == RECORDING;
    }

    @Override
    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    @Override
    public Uri getOutputPath() {
        return outputUri;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Without the microphone (no permission) the take has no sound. */
    @Override
    public void startRecording() throws IOException {
        File file = new File(outputUri.getPath());
        if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
            throw new IOException("no folder for " + file);
        }
        // The buffer holds one second of 16-bit mono audio: 44100 samples × 2 bytes.
        microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, SAMPLE_RATE * 2);
        // Without permission or a microphone the AudioRecord is not initialised; the encoder then
        // starts without sound and no samples are kept.
        boolean hasSound = microphone.getState() == AudioRecord.STATE_INITIALIZED;
        encoder = new FrameRecorder();
        encoder.start(file.getPath(), hasSound, width, height);
        frame = YuvImage.create(width, height);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Direct buffer for glReadPixels; the little-endian order is what gives the ints read back
        // the layout named in onFrame.
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        row = new int[width];
        // The bitmap seeds a texture of the recording size that the framebuffer draws into;
        // binding 0 afterwards leaves the preview drawing to the screen.
        texture = GlUtils.loadTexture(bitmap);
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (hasSound) {
            sound = new ByteArrayOutputStream();
            microphone.startRecording();
        }
        firstFrameNs = -1;
        lastFrameUs = -1;
        state = RECORDING;
        listener.onStatusChange(2);
    }

    @Override
    public void onFrame(long timestampNs) {
        if (state != RECORDING) {
            return;
        }
        if (firstFrameNs < 0) {
            firstFrameNs = timestampNs;
        }
        // For a frame 33,366,667 ns after the first, timeUs is 33366.
        long timeUs = (timestampNs - firstFrameNs) / 1000;
        // The view also redraws without a new camera frame; each frame is taken once.
        if (timeUs <= lastFrameUs) {
            return;
        }
        lastFrameUs = timeUs;
        // With the offscreen framebuffer bound and a viewport of the recording size, drawPreview
        // renders the picture at the encoded resolution.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        listener.drawPreview();
        pixels.rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // GL gives the rows bottom up, each pixel as the int 0xAABBGGRR.
        IntBuffer rgba = pixels.asIntBuffer();
        for (int y = 0; y < height; y++) {
            // Output row y comes from buffer row height-1-y, which turns the picture upright.
            rgba.position((height - 1 - y) * width);
            rgba.get(row);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                // Swaps the red and blue bytes and keeps alpha and green, turning 0xAABBGGRR into
                // Android's 0xAARRGGBB; 0xFF0000FF (opaque red) becomes 0xFFFF0000.
                row[x] = c & 0xFF00FF00 | (c & 0xFF) << 16 | c >> 16 & 0xFF;
            }
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
        frame.fromBitmap(bitmap);
        encoder.record(timeUs, frame);
        if (sound != null) {
            // 16-bit mono samples up to the frame's time
            byte[] samples = new byte[(int) (timeUs * SAMPLE_RATE / 1000000 * 2 - sound.size())];
            int read = microphone.read(samples, 0, samples.length);
            // A negative read result is an error code and adds nothing to the kept sound.
            sound.write(samples, 0, Math.max(read, 0));
        }
    }

    /** A take that fails to finish is dropped (status 3). */
    @Override
    public void stopRecording() {
        if (state != RECORDING) {
            return;
        }
        // The state changes first, so onFrame stops encoding while the file is being finished.
        state = PAUSED;
        try {
            if (sound != null) {
                microphone.stop();
                // The kept samples become a WAV file next to the output, which the encoder takes
                // in as its audio before the WAV is deleted.
                File wav = writeSound();
                encoder.recordAudio(wav.getPath());
                wav.delete();
            }
            encoder.flush();
            release();
            listener.onStatusChange(4);
        } catch (Exception e) {
            ErrorReporter.report(e);
            // cancelRecording releases whatever is left and deletes the partial output file.
            cancelRecording();
            listener.onStatusChange(3);
        }
    }

    /** Drops the take and its file. */
    @Override
    public void cancelRecording() {
        release();
        new File(outputUri.getPath()).delete();
        // Only a running take moves to PAUSED; a READY recorder stays READY after a cancel.
        if (state == RECORDING) {
            state = PAUSED;
        }
    }

    private File writeSound() throws IOException {
        File file = new File(outputUri.getPath() + ".wav");
        int size = sound.size();
        // A 44-byte PCM WAV header: the RIFF size is 36 + data bytes, format 1 (PCM), one channel,
        // 44100 Hz, byte rate 88200, block align 2 and 16 bits per sample.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(size);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            sound.writeTo(out);
        }
        return file;
    }

    private void release() {
        // Each checked resource is set to null once released, so a repeated call, as when a failed
        // stop goes on to cancelRecording, skips the ones already freed.
        if (microphone != null) {
            microphone.release();
            microphone = null;
        }
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (frame != null) {
            frame.release();
            frame = null;
        }
        if (frameBuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBuffer[0] = 0;
        }
        GlUtils.deleteTexture(texture);
        texture = -1;
        sound = null;
    }
}
