/*
 * Runs once, after a layout pass of the video container. It resizes the SurfaceView inside the
 * container to the video's display ratio through LayoutAdjuster, and only then registers the
 * player manager as the surface's callback. As a result, surface size changes reach the manager
 * only after the view has been resized.
 */
package app.player;

import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import layout.LayoutAdjuster;
import logging.Logger;

public final class VideoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewGroup group;
    final float ratio;
    final AcapellaPlayerManager manager;

    VideoLayoutListener(ViewGroup videoLayout, float videoRatio, AcapellaPlayerManager manager) {
        this.group = videoLayout;
        this.ratio = videoRatio;
        this.manager = manager;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver observer = group.getViewTreeObserver();
        // Removed first because global layout fires on every layout pass, and this listener would
        // otherwise run again on each later pass.
        observer.removeOnGlobalLayoutListener(this);
        Logger.log("AcapellaPlayerManager", "video framelayout width:" + group.getWidth() + " height:" + group.getHeight());
        LayoutAdjuster.adjustToRatio(group, ratio, new View[]{AcapellaPlayerManager.getVideoSv(manager)});
        SurfaceHolder holder = AcapellaPlayerManager.getVideoSv(manager).getHolder();
        if (holder != null) {
            holder.addCallback(manager);
        }

    }
}
