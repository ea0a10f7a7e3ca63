package app.view;

import android.net.Uri;

import java.util.List;

import app.sticker.model.StickerItem;

import draft.DraftData;

import clips.AudioClip;
import clips.VideoClip;

import media.MediaItem;

/**
 * The collage editor as its player and screen use it: its cells in the template, the media in
 * them, and the stickers and texts over them.
 */
public interface OverlayView {
    void requestRender();

    int getWidth();

    int getHeight();

    StickerItem getLayout();

    /** The cells, each a Clip and an OverlayControls. */
    List getOverlays();

    void addImageFiles(String[] imageFiles);

    void addImage(String imagePath);

    int countSelected();

    List<VideoClip> getStickerOverlays();

    List<AudioClip> getTextOverlays();

    void refreshAsync();

    void replaceMedia(Uri uri, boolean isVideo);

    void addMedia(Uri... uris);

    void addMediaItems(List<MediaItem> items);

    int getNumOfEmpty();

    List<model.AudioClip> getClipInfos();

    void applyFrameAsync(DraftData data);
}
