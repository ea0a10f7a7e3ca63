package app.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Surface;
import android.view.View;

import com.gardatro.acapellaeditor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audio.AudioPlayer;
import app.blur.BlurBackground;
import app.collage2.AdjustFragment;
import app.collage2.AudioEditFragment;
import app.collage2.CollageMusicFragment;
import app.collage2.CollagePartFragment;
import app.collage2.PixelPickerFragment;
import app.collage2.PreviewFragment;
import app.collage3.AudioLoader;
import app.collage3.DraftUtils;
import app.collage3.FFmpegUtils;
import app.editor.VideoEditorView;
import app.effect.EffectPool;
import app.media2.AudioTrackInfo;
import app.overlay.Clip;
import app.overlay3.OverlayControls;
import app.player2.OverlayPlayer;
import app.sticker.model.EditableItem;
import util.FileUtils;

import draft.DraftData;

import clips.AudioClip;
import clips.VideoClip;

import filter.FilterLayer;

import media.MediaItem;

import routes.ActivityRoutes;

import util.UriPathResolver;

import video.ui.BaseVideoUIActivity;

/**
 * The collage editor: the cells of a template on the editor's GL view, with stickers, texts, GIFs,
 * a ratio and a filter over them, a background, music, and the panels of app.collage2. It opens a
 * template from Home's extras or a draft, keeps the draft (DraftData) and hands it to the export.
 */
public class CollageActivity extends BaseVideoUIActivity implements PreviewFragment.PreviewConfigProvider,
        PreviewCallback, OverlayActionListener {

    private static final int REQUEST_MUSIC = 101;
    private static final int REQUEST_TAKE = 1001;
    private static final int REQUEST_CELL_MEDIA = 1002;
    private static final int REQUEST_BACKGROUND = 1003;

    protected VideoEditorView surfaceView;
    private OverlayPlayer overlayPlayer;
    private AudioPlayer audioPlayer;
    private AudioTrackInfo musicInfo;
    private BlurBackground background;
    private CollagePartFragment partFragment;
    private AdjustFragment adjustFragment;
    private PixelPickerFragment backgroundFragment;
    private AudioEditFragment musicFragment;
    private CollageMusicFragment clipsFragment;
    private PreviewFragment previewFragment;

    private DraftData getCollage() {
        return (DraftData) draft;
    }

    /**
     * Opens the template of Home's extras with its cells empty, then fills them from the draft when
     * one was given (INTENT_DRAFT, read by the base into initialDraft).
     */
    @Override
    protected void loadInitialClip(Intent data) {
        super.loadInitialClip(data);
        overlayPlayer = new OverlayPlayer(this);
        overlayPlayer.onCreate();
        surfaceView = new VideoEditorView(this, overlayPlayer, this, logBuilder);
        previewGlView = surfaceView;
        int parts = data.getIntExtra("INTENT_NUM_OF_PARTS", 1);
        int index = data.getIntExtra("INTENT_TEMPLATE_INDEX", 0);
        DraftData collage = initialDraft instanceof DraftData ? (DraftData) initialDraft : new DraftData();
        if (collage != initialDraft) {
            // The cells play together unless a draft says otherwise.
            collage.playMode = 2;
        }
        collage.collageType = data.getIntExtra("INTENT_COLLAGE_TYPE", 1);
        collage.layoutIndex = parts * 100 + index;
        draft = collage;
        EditableItem template = EffectPool.getGroup(parts).get(index);
        surfaceView.setLayout(template);
        surfaceView.addMedia(new Uri[template.getLayer()]);
        if (collage == initialDraft) {
            musicInfo = collage.music;
            surfaceView.applyFrameAsync(collage);
        }
    }

    @Override
    protected void initFragments() {
        super.initFragments();
        partFragment = new CollagePartFragment();
        partFragment.setPreviewCallback(this);
        partFragment.setOverlayActionListener(this);
        adjustFragment = new AdjustFragment();
        backgroundFragment = new PixelPickerFragment();
        musicFragment = new AudioEditFragment();
        musicFragment.setCallback(this);
        clipsFragment = new CollageMusicFragment();
        clipsFragment.setCallback(this);
        previewFragment = new PreviewFragment();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_collage);
        super.initViews();
        showFragment(mainFragment, false);
        applyDraftFilter();
        attachCellButtons();
    }

    /** The play buttons of the video cells, over the preview. */
    private void attachCellButtons() {
        previewRoot.post(() -> overlayPlayer.attachOverlays(previewRoot, previewOffsetX));
    }

    @Override
    public void onBtnClick(View view) {
        int id = view.getId();
        if (id == R.id.btnAdjust) {
            showFragment(adjustFragment, false);
        } else if (id == R.id.btnBackground) {
            showFragment(backgroundFragment, false);
        } else if (id == R.id.btnMusic) {
            showFragment(musicFragment, false);
        } else if (id == R.id.btnClips) {
            showFragment(clipsFragment, false);
        } else if (id == R.id.btnPreview) {
            showFragment(previewFragment, false);
        } else {
            super.onBtnClick(view);
        }
    }

    /** A cell opens its panel; stickers and texts get the base's handles. */
    @Override
    public void onOverlaySelected(Clip overlayItem) {
        if (overlayItem instanceof OverlayControls) {
            runOnUiThread(() -> showCellPanel((OverlayControls) overlayItem));
        } else {
            super.onOverlaySelected(overlayItem);
        }
    }

    private void showCellPanel(OverlayControls cell) {
        boolean shown = partFragment.isAdded();
        CollagePartFragment.applyRepeatOption(partFragment, cell, surfaceView.getOverlays(), !shown);
        if (!shown) {
            showFragment(partFragment, false);
        }
    }

    @Override
    public void onOverlayConfirmed(OverlayControls overlay) {
        popBackStackToRoot();
    }

    @Override
    public List<VideoClip> getVideoClips() {
        return surfaceView.getStickerOverlays();
    }

    @Override
    public List<AudioClip> getTextItems() {
        return surfaceView.getTextOverlays();
    }

    @Override
    public void onFilesAdded(String[] files) {
        surfaceView.addImageFiles(files);
    }

    /** The text panel's status is the path of the text's picture. */
    @Override
    public void onMessage(String message) {
        surfaceView.addImage(message);
    }

    /** Milliseconds: the longest video cell, or all of them one after another. */
    @Override
    public int getVideoLength() {
        int length = 0;
        for (OverlayControls cell : getOverlays()) {
            if (cell.isVideo()) {
                length = getCollage().playMode == 1 ? length + cell.getTrimmedDuration() : Math.max(length, cell.getTrimmedDuration());
            }
        }
        return length;
    }

    @Override
    protected void fillDraftParams() {
        super.fillDraftParams();
        getCollage().videoParts = surfaceView.getClipInfos();
        getCollage().music = musicInfo;
    }

    /** The draft's JSON goes next to its thumbnail. */
    @Override
    protected void saveThumbnail(Bitmap bitmap) {
        super.saveThumbnail(bitmap);
        DraftUtils.saveDraft(getCollage(), draftFile);
    }

    private boolean hasChanges() {
        for (OverlayControls cell : getOverlays()) {
            if (cell.hasSource()) {
                return true;
            }
        }
        return musicInfo != null || !getVideoClips().isEmpty() || !getTextItems().isEmpty();
    }

    /** Back asks before leaving only when there is something to lose. */
    @Override
    protected boolean shouldFinishOnBack() {
        return !hasChanges();
    }

    /**
     * Leaving keeps the collage as a draft: the preview's frame is captured for its thumbnail
     * (onBitmapCaptured, then saveThumbnail), while the preview still has its surface.
     */
    @Override
    protected void onPause() {
        Surface surface = surfaceView != null ? surfaceView.getHolder().getSurface() : null;
        if (surface != null && surface.isValid() && hasChanges()) {
            surfaceView.renderAsync(surfaceView.getWidth(), surfaceView.getHeight(),
                    (width, height) -> surfaceView.onDrawFrame(null), this::onBitmapCaptured);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (overlayPlayer != null) {
            overlayPlayer.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        if (overlayPlayer != null) {
            overlayPlayer.onDestroy();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        super.onDestroy();
    }

    // PreviewCallback: the preview stops while a cell or the music is edited.

    @Override
    public void onEditStateChanged(boolean editing) {
        setPlaybackPaused(editing);
    }

    @Override
    public void onRangeUpdated() {
        refreshTimeline();
    }

    @Override
    public void setPlaybackPaused(boolean paused) {
        if (paused) {
            overlayPlayer.stopPlayback();
        } else {
            refreshTimeline();
        }
    }

    @Override
    public void refreshTimeline() {
        surfaceView.refreshAsync();
    }

    @Override
    public PreviewFragment.PreviewConfig getPreviewConfig() {
        PreviewFragment.PreviewConfig config = new PreviewFragment.PreviewConfig();
        config.music = musicInfo;
        config.cells = getOverlays();
        config.playlist = new ArrayList<>();
        AudioLoader.load(this, config.playlist, true, false);
        config.audioPlayer = getAudioPlayer();
        config.draft = (DraftData) createDraft();
        config.aspectRatio = getWhRatio();
        return config;
    }

    // The collage's cells, border, background and music, as the panels use them.

    @SuppressWarnings("unchecked")
    public List<OverlayControls> getOverlays() {
        return (List) surfaceView.getOverlays();
    }

    /** Swaps two cells' places in the template. */
    public void swapOverlays(int from, int to) {
        Collections.swap(surfaceView.getOverlays(), from, to);
        surfaceView.onMySurfaceChanged(false);
        surfaceView.requestRender();
    }

    public float getBorderWidth() {
        return getCollage().borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        getCollage().borderWidth = borderWidth;
        surfaceView.setBorderWidth(borderWidth);
    }

    public float getBorderRadius() {
        return getCollage().borderRadius;
    }

    public void setBorderRadius(float borderRadius) {
        getCollage().borderRadius = borderRadius;
        surfaceView.setBorderRadius(borderRadius);
    }

    /** The background: a solid colour. */
    public void setBackgroundColor(int color) {
        background = null;
        getCollage().bgType = 1;
        getCollage().bgValue = color;
    }

    /** The background: a picture drawn sharp (bgType 2) or blurred (3); a phone's photo is blurred when selected. */
    public void setBackgroundPicture(FilterLayer item) {
        if (item instanceof BlurBackground) {
            background = (BlurBackground) item;
            getCollage().bgType = background.isFromUri() && !background.isSelected() ? 2 : 3;
            getCollage().bgPath = background.isFromUri() ? background.getUri().toString() : background.getTexturePaths()[0];
            getCollage().bgBlur = background.isSelected();
        }
    }

    public BlurBackground getBackgroundPicture() {
        return background;
    }

    /** The player of the music and the cells' sound (the preview and the music panel). */
    public AudioPlayer getAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        return audioPlayer;
    }

    public AudioTrackInfo getMusicInfo() {
        return musicInfo;
    }

    public void clearMusicState() {
        musicInfo = null;
    }

    public OverlayPlayer getPlayerManager() {
        return overlayPlayer;
    }

    public void startExport(boolean fromStart, Object source) {
        onSaveClicked();
    }

    public void startGifPicker() {
        showGiphyDialog();
    }

    // The pickers, each answered in onActivityResult.

    public void startAudioPicker(int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*")
                .addCategory(Intent.CATEGORY_OPENABLE), requestCode);
    }

    public void pickFile(int requestCode) {
        startAudioPicker(requestCode);
    }

    /** The app's picker, for one photo (mediaType 0) or one video (1). */
    private void startPicker(int mediaType, int requestCode) {
        startActivityForResult(new Intent(this, ActivityRoutes.imageActivity).putExtra("INTENT_MEDIA_TYPE", mediaType), requestCode);
    }

    public void pickFromGallery(int requestCode) {
        startPicker(1, requestCode);
    }

    public void startImagePicker() {
        startPicker(0, REQUEST_CELL_MEDIA);
    }

    public void startPhotoPicker() {
        startPicker(0, REQUEST_BACKGROUND);
    }

    /** A take for the selected cell: the backing-track chooser of VideoUiActivity, then the capture. */
    public void startTake(int requestCode) {
        recordTake(false, null);
    }

    public void recordTake(boolean isVideo, Uri uri) {
        startCapture(isVideo, 0, uri);
    }

    /** Records a take over the track (none for null) from startTimeUs, into a new file. */
    protected void startCapture(boolean isVideo, long startTimeUs, Uri uri) {
        Intent intent = new Intent().setClassName(this, "com.gardatro.acapellaeditor.CaptureActivity");
        intent.putExtra("INTENT_AUDIO_PATH", uri == null ? null : uri.toString());
        intent.putExtra("INTENT_ACAPELLA_IS_VIDEO", isVideo);
        intent.putExtra("INTENT_START_TIME_US", startTimeUs);
        intent.putExtra("INTENT_OUT_PATH", FileUtils.getExternalFile("Takes/take-" + System.currentTimeMillis() + ".mp4", true).getAbsolutePath());
        startActivityForResult(intent, REQUEST_TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_MUSIC && requestCode != REQUEST_TAKE && requestCode != REQUEST_CELL_MEDIA
                && requestCode != REQUEST_BACKGROUND) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_MUSIC) {
            AudioTrackInfo music = FFmpegUtils.probeAudio(data.getData(), logBuilder);
            if (music.hasAudio) {
                music.endTimeUs = music.durationUs;
                music.volume = 1;
                musicInfo = music;
            }
        } else if (requestCode == REQUEST_TAKE) {
            surfaceView.replaceMedia(data.getData(), true);
            attachCellButtons();
        } else {
            ArrayList<MediaItem> items = data.getParcelableArrayListExtra("INTENT_IMAGE_MODELS");
            if (items == null || items.isEmpty()) {
                return;
            }
            MediaItem item = items.get(0);
            if (requestCode == REQUEST_CELL_MEDIA) {
                surfaceView.replaceMedia(item.uri, false);
                attachCellButtons();
            } else {
                setBackgroundPicture(new BlurBackground(UriPathResolver.getPath(item.uri), item.uri));
            }
        }
    }
}
