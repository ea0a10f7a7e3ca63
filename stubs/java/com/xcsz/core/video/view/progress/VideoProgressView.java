package com.xcsz.core.video.view.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the com.xcsz.core video progress view (VideoProgressView): a plain View; its only
 * caller looks it up and calls nothing on it.
 */
public class VideoProgressView extends View {
    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
