/*
 * Collage editor view whose items are trim cells, each holding a photo or video source placed in a
 * rect of the current layout. Media is added either as new cells (addMedia) or by filling cells
 * that have no source yet (addMediaItems, replaceMedia). Video sources are probed and checked
 * before use, and the user gets a toast when one is rejected. getClipInfos exports each cell's
 * transform, trim range and media in list order, and list order is kept in step with the layout by
 * CollageUtils.assignOrderByLayoutRects. The casts assume every element of items is a TrimOverlay
 * that is also an OverlayControls.
 */
package app.editor;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import app.draft.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import collage.CollageLayout;

import clips.AudioClip;
import clips.VideoClip;

import app.overlay.Clip;
import app.overlay.OpenGLOverlay;

import app.player2.OverlayPlayer;

import collage.overlay.FitOverlay;

import media.MediaItem;

import logging.Logger;

import draft.DraftData;

import app.config.OverlayGlView;

import util.FileUtils;

import app.collage3.CollageUtils;
import app.collage3.DraftUtils;
import app.collage3.FFmpegUtils;

import app.media2.VideoTrackInfo;

import app.view.OverlayView;

import app.overlay3.OverlayControls;
import app.overlay3.TrimOverlay;

import callback.ViewCallback;

import filter.FilterLayer;

public class VideoEditorView extends OverlayGlView implements OverlayView {
    /**
     * May be null; every player hook below checks it first.
     */
    private final OverlayPlayer playerManager;

    public VideoEditorView(Context context, OverlayPlayer playerManager, ViewCallback viewCallback, StringBuilder log) {
        super(context, viewCallback, log);
        // Stretching is allowed in this view: keepRatio is turned off before any layout happens.
        keepRatio = false;
        this.playerManager = playerManager;
    }

    @Override
    public void addImageFiles(String[] imageFiles) {
        if (imageFiles != null) {
            // Only the last clip gets true as the second addClip argument; with 3 paths, only
            // index 2 does.
            for (int i = 0; i < imageFiles.length; i++) {
                File file = new File(imageFiles[i]);
                Uri fileUri = Uri.fromFile(file);
                // A path with no file on disk is passed as a video clip.
                boolean isVideo = !file.exists();
                addClip(new VideoClip(fileUri, isVideo), i == imageFiles.length - 1);
            }
        }
    }

    private void applyFrame(DraftData data) {
        // Runs on the GL thread, queued by applyFrameAsync.
        DraftUtils.restoreOverlays(this, stickers, data, viewWidth, viewHeight, surfaceWidth, surfaceHeight, log);
    }

    @Override
    public void addImage(String imagePath) {
        if (imagePath != null) {
            Uri fileUri = Uri.fromFile(new File(imagePath));
            // Wrapped as an AudioClip with an empty second argument.
            addClip(new AudioClip(fileUri, ""), true);
        }
    }

    @Override
    public int countSelected() {
        int count = 0;
        // Counts cells whose isVideo() is true.
        for (Clip overlay : items) {
            if (((TrimOverlay) overlay).isVideo()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public List<VideoClip> getStickerOverlays() {
        return VideoUtils.getVideoClips(stickers);
    }

    @Override
    public List<AudioClip> getTextOverlays() {
        return VideoUtils.getAudioClips(stickers);
    }

    @Override
    public CollageLayout getLayout() {
        return layout;
    }

    @Override
    public void onLayoutChanged(int viewWidth, int viewHeight) {
        super.onLayoutChanged(viewWidth, viewHeight);
        // Renumbers each cell to its current list position after the parent has handled the new
        // size.
        for (int i = 0; i < items.size(); i++) {
            ((OverlayControls) items.get(i)).setIndex(i);
        }
    }

    @Override
    public void refreshAsync() {
        // Trimmed output is updated off the calling thread; requestRender may be called from any
        // thread.
        new Thread(this::refreshItems).start();
    }

    private void refreshItems() {
        // A null items list skips both the update and the render request.
        if (items != null) {
            for (Clip clip : items) {
                ((OverlayControls) clip).updateTrimmedOutput(this);
            }
            requestRender();
        }
    }

    @Override
    public void replaceMedia(Uri uri, boolean isVideo) {
        // Does nothing when no cell is selected (selectedIndex -1), the index is out of range, or
        // uri is null.
        if (selectedIndex >= 0 && selectedIndex < items.size() && uri != null) {
            TrimOverlay overlay = (TrimOverlay) items.get(selectedIndex);
            if (isVideo) {
                VideoTrackInfo source = FFmpegUtils.probeVideo(uri, log);
                // An invalid video leaves the cell exactly as it was.
                if (!VideoUtils.isValidVideo(source)) {
                    FileUtils.showToast(getContext(), "The video you add is not valid.");
                    return;
                }
                overlay.setVideoMode(true);
                overlay.setSource(source);
            } else {
                overlay.setVideoMode(false);
                overlay.setImageUri(uri);
            }
            // The cell is marked stale before refresh so its new source gets reloaded.
            overlay.setUpdated(false);
            overlayHelper.refresh(overlay);
        }
    }

    @Override
    public void addMedia(Uri... uris) {
        if (uris != null) {
            // Order starts from argument order (0, 1, 2...) and is then replaced by layout
            // position.
            int order = 0;
            for (Uri uri : uris) {
                TrimOverlay overlay = new TrimOverlay(getContext(), uri, order);
                items.add(overlay);
                order++;
            }
            // Assign each cell to its layout rect by its location
            CollageUtils.assignOrderByLayoutRects(items, layout);
            // Selects the first cell of the whole list, which may be an older cell; get(0) needs
            // the list to be non-empty.
            selectedOverlay = (OpenGLOverlay) items.get(0);
        }
    }

    @Override
    public void addMediaItems(List<MediaItem> items) {
        if (items != null) {
            boolean invalid = false;
            for (MediaItem item : items) {
                // Each media item fills the first cell without a source and then stops. Extra
                // items beyond the empty cells are dropped. An invalid video still breaks without
                // filling its cell, so the next item takes that cell. With empty cells A and B and
                // items [bad video, photo], the photo lands in A and B stays empty.
                for (Clip overlay : this.items) {
                    TrimOverlay trimOverlay = (TrimOverlay) overlay;
                    if (!trimOverlay.hasSource()) {
                        // Type 1 is handled as video; every other type is handled as a photo.
                        if (item.type == 1) {
                            VideoTrackInfo source = FFmpegUtils.probeVideo(item.uri, log);
                            if (VideoUtils.isValidVideo(source)) {
                                trimOverlay.setVideoMode(true);
                                trimOverlay.setSource(source);
                            } else {
                                invalid = true;
                            }
                        } else {
                            trimOverlay.setVideoMode(false);
                            trimOverlay.setImageUri(item.uri);
                        }
                        trimOverlay.setUpdated(false);
                        break;
                    }
                }
            }
            if (invalid) {
                FileUtils.showToast(getContext(), "Some videos/photos you selected is not valid.");
            }
        }
    }

    @Override
    public int getNumOfEmpty() {
        int count = 0;
        for (Clip overlay : this.items) {
            TrimOverlay trimOverlay = (TrimOverlay) overlay;
            if (!trimOverlay.hasSource()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public List<model.AudioClip> getClipInfos() {
        // One entry per cell, so entry i always lines up with layout cell i.
        List<model.AudioClip> clipInfos = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            model.AudioClip info = new model.AudioClip();
            TrimOverlay overlay = (TrimOverlay) items.get(i);
            // Empty cells keep a blank info entry
            if (overlay.hasSource()) {
                // Transform values are refreshed before they are read below.
                overlay.updateTransform();
                RectF cellRect = layout.getCellRect(i);
                RectF contentRect = layout.getContentRect(i);
                int rotation = overlay.getRotationDegrees();
                boolean mirrored = overlay.isMirrored();
                info.setCellRect(cellRect);
                info.setContentRect(contentRect);
                info.setCellShape(layout.getCellShape(i));
                info.setRotation(rotation);
                info.setMirrored(mirrored);
                info.setIndex(i);
                // The order field is filled from getRotation().
                info.setOrder(overlay.getRotation());
                info.setTranslateX(overlay.getTranslateX());
                info.setTranslateY(overlay.getTranslateY());
                info.setCellWidth(overlay.getWindowWidth());
                info.setCellHeight(overlay.getWindowHeight());
                info.setCenterX(overlay.getCenterX());
                info.setCenterY(overlay.getCenterY());
                info.setScale(overlay.getZoom());
                info.setDisplayWidth(overlay.getDisplayWidth());
                info.setDisplayHeight(overlay.getDisplayHeight());
                info.setMuted(overlay.isMuted());
                // Whether the source has sound (TrimOverlay's ready), and the cell's Repeat choice.
                info.setHasAudio(overlay.isReady());
                info.setRepeat(overlay.isEnabled());
                Logger.debug("CmGLSV",
                        "centerX:" + overlay.getCenterX() + " centerY:" + overlay.getCenterY() + " widthRatio:"
                        + overlay.getWidthRatio() + " heightRatio:" + overlay.getHeightRatio() + " scale:"
                        + overlay.getScale() + " surfaceView width:" + getWidth() + " surfaceView height:"
                        + getHeight() + " Image Width:" + overlay.getImageWidth() + " Image Height:"
                        + overlay.getImageHeight());
                RectF imageRect = overlay.getImageRect();
                Logger.debug("CmGLSV", "imageRectF:" + imageRect);
                info.setImageRect(imageRect);
                info.setVideo(overlay.isVideo());
                // The media URI comes from the video or the image source, depending on the cell's
                // mode.
                if (overlay.isVideo()) {
                    info.setMediaUri(overlay.getVideoUri());
                } else {
                    info.setMediaUri(overlay.getImageUri());
                }
                Logger.debug("CmGLSV", "videoStartMs:" + overlay.getStartTime() + " videoEndMs:" + overlay.getEndTime());
                info.setVideoStartMs(overlay.getStartTime());
                info.setVideoEndMs(overlay.getEndTime());
                // A muted cell exports volume 0; otherwise the value is the overlay's getScale().
                info.setVolume(overlay.isMuted() ? 0.0F : overlay.getScale());
                info.setSpeed(overlay.getSpeed());
            }
            clipInfos.add(info);
        }
        return clipInfos;
    }

    @Override
    public void applyFrameAsync(DraftData data) {
        queueEvent(() -> applyFrame(data));
    }

    @Override
    public void setEnableOverlayRotate(boolean enable) {

    }

    @Override
    protected void onMySurfaceCreated() {
        // The player is notified only after the parent has set up the surface.
        super.onMySurfaceCreated();
        // The player's video texture lives in this view's GL context.
        if (playerManager != null) {
            playerManager.onSurfaceCreated(this);
        }
    }

    @Override
    protected void onOverlayChanged(FitOverlay overlay) {
        // onItemRendered is called only when a player manager was given.
        if (playerManager != null) {
            playerManager.onItemRendered(overlay);
        }
    }

    @Override
    public void setLayout(FilterLayer layout) {
        // Checks the field as set by the parent rather than the argument, and reorders the cells
        // to the new layout.
        super.setLayout(layout);
        if (this.layout != null) {
            CollageUtils.assignOrderByLayoutRects(items, this.layout);
        }
    }
}
