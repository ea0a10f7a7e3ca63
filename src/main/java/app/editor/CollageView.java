package app.editor;

import android.content.Context;

import app.config.OverlayGlView;

import callback.ViewCallback;

/**
 * The photo collage's GL view. While a draft is being restored into it, it draws nothing.
 */
public class CollageView extends OverlayGlView {
    private boolean restoring;

    public CollageView(Context context, ViewCallback viewCallback, StringBuilder log) {
        super(context, viewCallback, log);
    }

    public void setRestoring(boolean restoring) {
        this.restoring = restoring;
        requestRender();
    }

    @Override
    protected void onDrawFrame() {
        if (!restoring) {
            super.onDrawFrame();
        }
    }
}
