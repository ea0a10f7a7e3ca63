/*
 * Attaches a Visualizer to an audio session and keeps the level of each captured waveform; onDraw
 * paints that level as a full-height bar centred across the view. setAudioSessionId releases any
 * earlier Visualizer first, and release turns capture off before freeing it.
 */
package visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the sound level of an audio session as a bar across the view, from the session's
 * waveform (android.media.audiofx.Visualizer).
 */
public class VisualizerView extends View implements Visualizer.OnDataCaptureListener {
    private final Paint paint = new Paint();
    private Visualizer visualizer;
    /** The waveform's root mean square, 0 to 1. */
    private float level;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4CAF50);
    }

    public void setAudioSessionId(int audioSessionId) {
        release();
        visualizer = new Visualizer(audioSessionId);
        // Asks for waveform captures only, at half the highest rate, so onFftDataCapture is never
        // fed.
        visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    /** The samples are 8-bit, unsigned around 128. */
    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        long sum = 0;
        for (byte b : waveform) {
            int sample = (b & 0xFF) - 128;
            sum += sample * sample;
        }
        // A capture of bytes all 255 gives samples of 127, so level is sqrt(127²)/128 ≈ 0.99; an
        // empty capture gives 0 instead of dividing by zero.
        level = waveform.length == 0 ? 0 : (float) Math.sqrt((double) sum / waveform.length) / 128;
        postInvalidate();
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With width 200 and level 0.5, half is 50 and the bar spans x 50 to 150.
        float half = getWidth() * level / 2;
        canvas.drawRect(getWidth() / 2f - half, 0, getWidth() / 2f + half, getHeight(), paint);
    }

    public void release() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
    }
}
