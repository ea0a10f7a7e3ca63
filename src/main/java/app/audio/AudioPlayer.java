package app.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import audio.mixer.AudioMixer;
import logging.Logger;

/**
 * Plays the collage's sound through an android.media.AudioTrack: one item (a cell's
 * OverlayControls or the music's AudioTrackInfo) or a list of them, mixed by AudioMixer into
 * 16-bit stereo 44.1 kHz PCM on a thread of its own. play and playList decode first (isPreparing);
 * the sound starts once playWhenReady has been called and the decode is done. The listener hears
 * on the main thread when a source starts and stops.
 */
public class AudioPlayer {
    private static final int SAMPLE_RATE = 44100;

    public interface Listener {
        void onStateChanged(Object source, boolean isPlaying);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AudioTrack track;
    private volatile Listener listener;
    private volatile Session session;

    public AudioPlayer() {
        AudioFormat format = new AudioFormat.Builder().setSampleRate(SAMPLE_RATE)
                .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
        track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setAudioFormat(format)
                .setBufferSizeInBytes(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT))
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
    }

    /**
     * One item alone: its own sound, trimmed, at its volume.
     */
    public void play(Object item, boolean fadeIn, boolean fadeOut) {
        start(item, Collections.singletonList(item), 2, fadeIn, fadeOut);
    }

    /**
     * The whole list, mode 2 all at once, any other mode one after another. The list itself is the
     * source that getSource and the listener report.
     */
    public void playList(List<Object> items, int mode, boolean fadeIn, boolean fadeOut) {
        start(items, new ArrayList<>(items), mode, fadeIn, fadeOut);
    }

    /**
     * Takes the volumes and mutes of the items now, while playing.
     */
    public void updateVolumes(List<?> items) {
        Session s = session;
        if (s != null) {
            synchronized (s) {
                s.mixer.updateVolumes(new ArrayList<>(items));
            }
        }
    }

    public void playWhenReady() {
        Session s = session;
        if (s != null) {
            synchronized (s) {
                s.playWhenReady = true;
                s.notifyAll();
            }
        }
    }

    public boolean isPlaying() {
        Session s = session;
        return s != null && s.playing;
    }

    public boolean isPreparing() {
        Session s = session;
        return s != null && s.preparing;
    }

    public void signalStop() {
        Session s = session;
        if (s != null) {
            s.finish();
        }
    }

    public void release() {
        Session s = session;
        signalStop();
        if (s != null) {
            try {
                s.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        track.release();
    }

    public int getAudioSessionId() {
        return track.getAudioSessionId();
    }

    /**
     * Where the sound is, from the start of the mix, or -1 while nothing plays.
     */
    public long getPositionMicros() {
        Session s = session;
        if (s == null || !s.playing) {
            return -1L;
        }
        return (track.getPlaybackHeadPosition() - s.startFrame) * 1000000L / SAMPLE_RATE;
    }

    public Object getSource() {
        Session s = session;
        return s == null ? null : s.source;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void start(Object source, List<Object> items, int mode, boolean fadeIn, boolean fadeOut) {
        Session previous = session;
        if (previous != null) {
            previous.finish();
        }
        session = new Session(source, items, mode, fadeIn, fadeOut, previous);
        session.start();
    }

    private void post(Object source, boolean isPlaying) {
        handler.post(() -> {
            Listener l = listener;
            if (l != null) {
                l.onStateChanged(source, isPlaying);
            }
        });
    }

    /**
     * One play: decodes and mixes its items and writes them to the track once the session before
     * it has let the track go.
     */
    private class Session extends Thread {
        final Object source;
        final List<Object> items;
        final int mode;
        final boolean fadeIn, fadeOut;
        final Thread previous;
        final AudioMixer mixer = new AudioMixer();
        volatile boolean preparing = true;
        volatile boolean playing;
        boolean playWhenReady, stopped;
        int startFrame;

        Session(Object source, List<Object> items, int mode, boolean fadeIn, boolean fadeOut, Thread previous) {
            super("AudioPlayer");
            this.source = source;
            this.items = items;
            this.mode = mode;
            this.fadeIn = fadeIn;
            this.fadeOut = fadeOut;
            this.previous = previous;
        }

        @Override
        public void run() {
            try {
                if (previous != null) {
                    previous.join();
                }
                mixer.prepareFromObjects(items, mode, fadeIn, fadeOut);
                mixer.init();
                synchronized (this) {
                    preparing = false;
                    while (!playWhenReady && !stopped) {
                        wait();
                    }
                    if (stopped || !mixer.hasTracks()) {
                        return;
                    }
                    track.play();
                    startFrame = track.getPlaybackHeadPosition();
                    playing = true;
                }
                post(source, true);
                int n;
                while (playing && (n = mixer.mix()) > 0) {
                    track.write(mixer.getBuffer(), 0, n);
                }
                track.pause();
                track.flush();
            } catch (Exception e) {
                // No sound in the items (the mixer refuses a list with nothing to lead), or stopped.
                Logger.log("AudioPlayer", "play: " + e);
            } finally {
                preparing = false;
                finish();
                synchronized (this) {
                    mixer.release();
                }
            }
        }

        synchronized void finish() {
            stopped = true;
            notifyAll();
            if (playing) {
                playing = false;
                post(source, false);
            }
        }
    }
}
