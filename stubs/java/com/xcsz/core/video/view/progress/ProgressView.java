package com.xcsz.core.video.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the com.xcsz.core progress bar view (ProgressView): a plain View that fills the
 * fraction setProgress gives (0 to 100) of its width over a lighter track.
 */
public class ProgressView extends View {
    private static final int TRACK_COLOR = 0x55FFFFFF;
    private static final int PROGRESS_COLOR = 0xFF1E88E5;

    private final Paint paint = new Paint();
    private int progress;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(TRACK_COLOR);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(PROGRESS_COLOR);
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
