package app.exo;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's renderers, keeping hold of the audio output so the volume can be set while playing.
 */
public class AudioControl extends DefaultRenderersFactory {
    private AudioSink audioSink;
    private float volume = 1;

    public AudioControl(Context context) {
        super(context);
    }

    @Override
    protected void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector selector,
                                       boolean enableDecoderFallback, AudioSink audioSink, Handler handler,
                                       AudioRendererEventListener listener, ArrayList<Renderer> out) {
        this.audioSink = audioSink;
        audioSink.setVolume(volume);
        super.buildAudioRenderers(context, extensionRendererMode, selector, enableDecoderFallback, audioSink, handler, listener, out);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (audioSink != null) {
            audioSink.setVolume(volume);
        }
    }

    /**
     * Items played together share the one output: at the mean of their volumes when normalized,
     * else at their sum up to 1, times the gain.
     */
    public void setVolumes(List<Float> volumes, boolean normalize, float gain) {
        float sum = 0;
        for (float v : volumes) {
            sum += v;
        }
        float level = volumes.isEmpty() ? 1 : normalize ? sum / volumes.size() : Math.min(1, sum);
        setVolume(level * gain);
    }
}
