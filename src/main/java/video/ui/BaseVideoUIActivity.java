/*
 * Runs a video editing screen with a GL preview, two drag handles for the selected overlay, a
 * stack of bottom panels and an export flow. onCreate reads an optional draft. Once write
 * permission is granted, checkPermissionAndLoad runs loadInitialClip, initFragments and initViews
 * in that order. Panels open through showFragment, and the back stack listener keeps
 * currentFragment and the foreground mask in step. Handle gestures scale, rotate and commit the
 * selected clip. fillDraftParams collects ratio, size and clips into an ExportSettings that goes
 * to the export activity. Hooks such as getVideoClips, getVideoLength and onFilesAdded return
 * null, zero or nothing here.
 */
package video.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import com.giphy.sdk.ui.themes.GPHTheme;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.xcsz.core.video.view.progress.VideoProgressView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.ads.BannerAd;
import base.HostActivity;
import callback.ViewCallback;
import clips.AudioClip;
import clips.VideoClip;
import app.util.AppContextHolder;
import app.prefs.Preferences;
import decor.StickerPickerFragment;
import decor.TextFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import dialogs.VideoResoDialog;
import editing.OverlayEditFragment;
import app.config.OverlayGlView;
import layout.LayoutAdjuster;
import logging.Logger;
import app.draft.DraftUtils;
import app.draft.GiphyCache;
import app.draft.VideoUtils;
import app.callback.Validatable;
import filter.FilterLayer;
import panels.ItemListFragment;
import panels.MainMenuFragment;
import panels.OperationListFragment;
import panels.RatioListFragment;
import app.project.ExportSettings;
import ratio.RatioItem;
import reporting.ErrorReporter;
import routes.ActivityRoutes;
import com.gardatro.acapellaeditor.R;
import app.overlay.Clip;
import app.util.AppInfo;
import util.BitmapDecoder;
import util.BitmapScaler;
import permission.PermissionHelper;
import model.OverlayItem;

public class BaseVideoUIActivity extends HostActivity implements ViewCallback {

    private static final String TAG = "BaseVideoUIActivity";
    /**
     * Request code for the export activity; onActivityResult handles results with this code and
     * passes every other code to the superclass.
     */
    private static final int POST_VIDEO_REQ_CODE = 102;

    /**
     * Both are set to the measured preview width once the first layout pass finishes, so the
     * preview starts square.
     */
    protected int originWidth;
    protected int originHeight;

    protected ViewGroup rootView;
    protected ViewGroup previewRoot;
    protected ImageView previewImage;
    protected ImageView previewCurrentIv;
    private ImageView previewLastIv;

    protected Toolbar mToolbar;
    protected View mToolbarRoot;
    protected TextView mToolbarTitle;
    private View foregroundGuideView;
    protected Fragment currentFragment;
    protected Fragment mainFragment;
    protected Fragment operationFragment;
    private RatioListFragment ratioFragment;
    private OverlayEditFragment overlayFragment;
    private TextFragment textFragment;
    private StickerPickerFragment stickerPickerFragment;
    private GiphyDialogFragment mGifDialog;
    private VideoResoDialog mResoDialog;
    /**
     * Operation list loaded in loadInitialClip; its first entry becomes the default lastOperation.
     */
    private List<FilterLayer> items;
    protected FilterLayer lastOperation;
    /**
     * Guards finishWithResult so one resume cycle starts at most one export; onResume clears it.
     */
    private boolean isGenerated;
    /**
     * Time of the last text message or file selection; onBtnClick ignores the done button for 1500
     * ms after it.
     */
    protected long lastActionTime;
    protected ExportSettings draft;
    protected ExportSettings initialDraft;
    protected boolean appliedFilter;
    protected File draftFile;
    /**
     * Measured width of the left handle, used to center both handles on the corners they mark.
     */
    private int handleWidth;
    protected boolean hasPhoto;

    protected ImageView leftOverlay;
    protected ImageView rightOverlay;
    /**
     * True while an audio or video clip is selected; placeHandles positions the handles only in
     * that state.
     */
    protected boolean isOverlaying;
    /**
     * Horizontal gap between the screen edge and the GL view, added to handle X positions because
     * the handles are placed in screen-wide coordinates.
     */
    protected int previewOffsetX;
    /**
     * Width-to-height ratio of the preview, 1 by default; a restored draft or a ratio selection
     * replaces it.
     */
    private float mWhRatio = 1f;
    /**
     * Reused buffer for the GL view's screen position, filled on ACTION_DOWN and read again on
     * every ACTION_MOVE of the same gesture.
     */
    private final int[] screenLocation = new int[2];
    /**
     * Gesture state captured on ACTION_DOWN: the overlay center in view coordinates, its scale and
     * angle, and the finger's offset and distance from that center.
     */
    private float startX;
    private float startY;
    private float startScale;
    private float startDistance;
    private float startRotation;
    private float offsetX;
    private float offsetY;
    /**
     * Overlay being edited. placeHandles and handleOverlaySelected set it, and onOverlayTouchUp
     * clears it after committing.
     */
    private Clip lastOverlayItem;
    protected OverlayGlView previewGlView;
    /**
     * Context text gathered during the session; logError appends the exception message and sends
     * the whole text with the report.
     */
    protected StringBuilder logBuilder;
    private BannerAd sideBanner;

    private float getPreviewRatio() {
        // Width divided by height of the GL view, or 1 when no view exists yet; a 1080x1350 view
        // gives 0.8.
        return previewGlView != null ? (float) previewGlView.getWidth() / previewGlView.getHeight() : 1.0f;
    }

    /**
     * 显示选择视频尺寸弹窗
     */
    private void showVideoResoDialog() {
        // One dialog instance is kept and reused; its arguments are rewritten before each show so
        // length, ratio and frame rate are current.
        if (mResoDialog == null) {
            mResoDialog = new VideoResoDialog();
        }
        // isAdded prevents showing the same dialog twice when the button is tapped while it is
        // open.
        if (!mResoDialog.isAdded()) {
            try {
                Bundle args = mResoDialog.getArguments();
                if (args == null) {
                    args = new Bundle();
                    mResoDialog.setArguments(args);
                }
                args.putInt("BUNDLE_VIDEO_LENGTH", getVideoLength());
                args.putFloat("BUNDLE_VIDEO_RESO_RATIO", getPreviewRatio());
                args.putDouble("BUNDLE_VIDEO_FRAMERATE", getFrameRate());
                args.putBoolean("BUNDLE_SHOW_VIDEO_SIZE", shouldShowVideoSize());
                FragmentManager manager = getSupportFragmentManager();
                mResoDialog.show(manager, "videoResoDialog");
                // Runs the show transaction now rather than at the next frame.
                manager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }
    }

    private void setupPreviewSizing() {
        int screenWidth = AppContextHolder.getScreenWidth(this);
        int screenHeight = AppContextHolder.getScreenHeight(this);
        Logger.debug(TAG, "sWidth:" + screenWidth + " sHeight:" + screenHeight);

        // The banner appears only on tall screens: 2340/1080 gives about 2.17 and shows it, while
        // 1920/1080 gives about 1.78 and does not.
        float ratio = (float) screenHeight / screenWidth;
        if (ratio >= 2.0f) {
            // sideLayout visible
            ViewGroup sideLayout = findViewById(R.id.sideLayout);
            sideLayout.setVisibility(View.VISIBLE);
            sideBanner = new BannerAd(this, sideLayout);
        }
    }

    private void setupPreviewLayout() {
        // The preview width is known only after layout, so sizing waits for the first global
        // layout callback.
        previewRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes the sizing run once; otherwise the
                        // layout change it triggers would call it again.
                        previewRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.LayoutParams params = previewRoot.getLayoutParams();
                        // Height is set to the width to make a square preview; a 1080-pixel wide
                        // root becomes 1080x1080.
                        originWidth = originHeight = previewRoot.getWidth();
                        params.height = originHeight;
                        params.width = originWidth;
                        previewRoot.setLayoutParams(params);
                        previewRoot.requestLayout();

                        logPreviewSize();
                    }
                }
        );
    }

    private void checkPermissionAndLoad() {
        // With permission, the clip loads and is validated before fragments and views are built.
        // Without it, a request is made and onRequestPermissionsResult calls back here on grant.
        if (PermissionHelper.isWritePermissionGranted(this)) {
            loadInitialClip(getIntent());
            if (isValidInput()) {
                initFragments();
                initViews();
            } else {
                showErrorAndSave(
                        new Exception("Input Video is not Valid.")
                );
            }
            return;
        }
        //权限
        PermissionHelper.requestWritePermission(this, true);
    }

    private void hideProgressLayout() {
        if (findViewById(R.id.progressLayout).getVisibility() == View.VISIBLE) {
            findViewById(R.id.progressLayout).setVisibility(View.GONE);
        }
    }

    private void onBackStackChanged(FragmentManager fm) {
        Logger.debug(TAG, "onBackStackChanged() count:" + fm.getBackStackEntryCount());
        // Records whether the panel being left was the sticker picker or text panel, because
        // returning from those keeps the current overlay selection.
        boolean wasSubFragment = currentFragment instanceof StickerPickerFragment || currentFragment instanceof TextFragment;
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            // Back stack entries are named with the fragment's tag in showFragment, so the top
            // entry's name finds the fragment now on top.
            currentFragment = fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
        } else {
            currentFragment = null;
        }
        // At the main menu the mask is hidden, and the overlay selection is cleared unless the
        // user just came back from the sticker or text panel. Any other panel shows the mask.
        if (currentFragment == mainFragment) {
            foregroundGuideView.setVisibility(View.GONE);
            if (!wasSubFragment) {
                clearOverlay();
            }
            return;
        }
        foregroundGuideView.setVisibility(View.VISIBLE);
    }

    private void onStatusUpdate(String status, String detailMessage) {
        onMessage(status);
        // Both callbacks restart the 1500 ms window in which the done button is ignored.
        lastActionTime = System.currentTimeMillis();
    }

    private void onFilesSelected(String[] files) {
        onFilesAdded(files);
        lastActionTime = System.currentTimeMillis();
    }

    private void onOperationSelected(int position, FilterLayer operation) {
        // A null selection leaves the current operation unchanged.
        if (operation != null) {
            lastOperation = operation;
            applyOperation();
        }
    }

    /**
     * The left handle scales and rotates the overlay, and the right handle commits it on any touch
     * event.
     */
    private boolean onLeftHandleTouch(View v, MotionEvent event) {
        return onOverlayDrag(event);
    }

    private boolean onRightHandleTouch(View v, MotionEvent event) {
        return onOverlayTouchUp(event);
    }

    /**
     * 调整贴纸位置
     */
    private void placeHandles(Clip overlayItem) {
        // Each handle sits on a corner of the scaled, rotated overlay. Example with width 200,
        // height 100, scale 1 and angle 0: hypotenuse is about 111.8 and atan2(100, 200) is about
        // 0.464, so the left handle lands at (+100, +50) from the center. The right handle uses
        // the opposite angle and lands at (-100, -50).
        if (isOverlaying && overlayItem != null) {
            lastOverlayItem = overlayItem;
            float translateX = overlayItem.getTranslateX();
            float translateY = overlayItem.getTranslateY();
            float width = overlayItem.getWidth() * overlayItem.getScale();
            float height = overlayItem.getHeight() * overlayItem.getScale();
            double hypotenuse = Math.sqrt(width * width / 4.0f + height * height / 4.0f);
            double angle = overlayItem.getAngle() + Math.atan2(height, width);
            float leftX = (float) (Math.cos(angle) * hypotenuse);
            float leftY = (float) (Math.sin(angle) * hypotenuse);
            // The overlay's translation is relative to the GL view's center, so half the view size
            // is added and half the handle width is taken off to center the handle on the corner.
            int leftXPos = (int) (previewOffsetX + translateX + previewGlView.getWidth() / 2
                    - handleWidth / 2 + leftX);
            float leftYPos = previewGlView.getHeight() / 2 + translateY - handleWidth / 2 + leftY;
            leftOverlay.setX(leftXPos);
            leftOverlay.setY((int) leftYPos);

            angle = overlayItem.getAngle() + (float) Math.atan2(-height, -width);
            float rightX = (float) (Math.cos(angle) * hypotenuse);
            float rightY = (float) (hypotenuse * Math.sin(angle));
            int rightXPos = (int) (previewOffsetX + translateX + previewGlView.getWidth() / 2
                    - handleWidth / 2 + rightX);
            int rightYPos = (int) (translateY + previewGlView.getHeight() / 2
                    - handleWidth / 2 + rightY);
            rightOverlay.setX(rightXPos);
            rightOverlay.setY(rightYPos);
        } else {
            // With no active overlay, both handles are moved to x = -3000, out of the visible
            // area.
            leftOverlay.setX(-3000.0f);
            rightOverlay.setX(-3000.0f);
        }
    }

    private void handleOverlaySelected(Clip overlayItem) {
        // Anything other than an audio or video clip, including null, deselects, hides the handles
        // and returns to the root panel if the overlay editor is showing.
        if (!(overlayItem instanceof AudioClip) && !(overlayItem instanceof VideoClip)) {
            leftOverlay.setX(-3000.0f);
            rightOverlay.setX(-3000.0f);
            isOverlaying = false;
            if (currentFragment == overlayFragment) {
                popBackStackToRoot();
            }
        } else {
            boolean needShow = true;
            isOverlaying = true;
            updateUI(overlayItem);
            lastOverlayItem = overlayItem;
            // The editor is only rebound when it is already on screen; otherwise it is bound and
            // then opened as a panel that replaces the current one.
            if (currentFragment == overlayFragment || overlayFragment.isAdded()) {
                needShow = false;
            }
            OverlayEditFragment.bindOverlay(overlayFragment, overlayItem, needShow);
            if (needShow) {
                showFragment(overlayFragment, false);
            }
        }
    }

    private void refreshPreview() {
        previewGlView.setWhRatio(mWhRatio);
        LayoutAdjuster.fitPreview(previewRoot, mWhRatio, previewGlView);
        ViewGroup.LayoutParams lp = previewGlView.getLayoutParams();
        // Centers the resized GL view horizontally; a 1080-pixel screen with an 810-pixel view
        // gives an offset of 135.
        previewOffsetX = (AppContextHolder.getScreenWidth(this) - lp.width) / 2;
        // Overlay rotation in the GL view is enabled only when the ratio is exactly 1.
        previewGlView.setEnableOverlayRotate(mWhRatio == 1);
        previewGlView.requestRender();
    }

    private void showInvalidVideoDialog() {
        (new MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)).
                setTitle("Not Valid Video File")
                .setMessage("We cannot find a video stream in your selected video file")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish()).show();
    }

    private void showProgressLayout() {
        if (findViewById(R.id.progressLayout).getVisibility() == View.GONE) {
            findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
        }
    }

    private void updateUI(Clip overlayItem) {
        // Posted to the UI thread because overlay callbacks may arrive from the GL renderer's
        // thread.
        runOnUiThread(() -> placeHandles(overlayItem));
    }

    //touchMove计算layer位置
    private boolean onOverlayDrag(MotionEvent event) {
        int action = event.getAction();
        // Without a selected overlay the gesture is consumed and ignored.
        if (lastOverlayItem != null) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates minus the view's screen position give the touch point
                    // inside the GL view.
                    previewGlView.getLocationOnScreen(screenLocation);
                    float posX = event.getRawX() - screenLocation[0];
                    float posY = event.getRawY() - screenLocation[1];
                    startX = lastOverlayItem.getTranslateX() + previewGlView.getWidth() / 2;
                    startY = lastOverlayItem.getTranslateY() + previewGlView.getHeight() / 2;
                    offsetX = posX - startX;
                    offsetY = posY - startY;
                    startScale = lastOverlayItem.getScale();
                    startDistance = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                    startRotation = lastOverlayItem.getAngle();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - screenLocation[0];
                    float dy = event.getRawY() - screenLocation[1];
                    // Scale is the finger's current distance from the overlay center over its
                    // distance at touch-down. With startDistance 100, a finger now 150 away gives
                    // 1.5, and a start scale of 1.2 becomes 1.8.
                    float scale = (float) Math.sqrt((dx - startX) * (dx - startX) +
                            (dy - startY) * (dy - startY)) / startDistance;
                    // Scales that would reach 3 or more are ignored, and so is rotation for that
                    // move event; a start scale of 2.5 times 1.5 gives 3.75 and nothing changes.
                    if (startScale * scale < 3.0f) {
                        lastOverlayItem.setCommonSizeByScale(startScale * scale);
                        if (hasPhoto) {
                            // Rotation is the angle swept by the finger around the overlay center
                            // since touch-down, added to the starting angle.
                            float angle = (float) angleBetween(offsetX, offsetY, dx - startX, dy - startY);
                            float currentRotate = startRotation + angle;
                            // Java's % keeps the sign of the dividend, so this snaps only when the
                            // angle has just passed a multiple of π/2 by at most 0.08 rad, and the
                            // int cast truncates toward zero.
                            // Example: 1.62 leaves 0.049 and snaps to π/2; 1.52 leaves 1.52 and
                            // does not snap.
                            double rotate = currentRotate;
                            // 接近90度倍数时吸附到该角度
                            float snappedRotate = Math.abs(rotate % (Math.PI / 2)) <= 0.08
                                    ? (float) ((int) (rotate / (Math.PI / 2)) * Math.PI / 2.0)
                                    : currentRotate;
                            lastOverlayItem.setRotation(snappedRotate);
                        }
                        requestPreviewRender();
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private static double angleBetween(float x1, float y1, float x2, float y2) {
        // Difference of the two vectors' polar angles, not normalized, so it ranges over (-2π,
        // 2π). From (100, 0) to (0, 100) it gives π/2.
        return Math.atan2(y2, x2) - Math.atan2(y1, x1);
    }

    private void restoreDraftSelection() {
        // ratioIndex is an index into the ratio list. Both 0 and out-of-range values keep the
        // default ratio of 1.
        if (initialDraft != null && initialDraft.ratioIndex != 0) {
            List<FilterLayer> items = LayoutAdjuster.getRatioItems();
            if (initialDraft.ratioIndex < items.size()) {
                mWhRatio = ((RatioItem) items.get(initialDraft.ratioIndex)).getRatio();
            }
        }
    }

    public List<FilterLayer> getItems() {
        return items;
    }

    protected void popBackStackToRoot() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // Pops until one entry is left, so the first panel on the stack stays.
            while (fm.getBackStackEntryCount() > 1) {
                fm.popBackStackImmediate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getFrameRate() {
        return 0.0;
    }

    protected void pausePreview() {
        previewGlView.setPlaying(false);
    }

    protected void saveThumbnail(Bitmap bitmap) {
        // createDraft fills the draft field from the current state; the draft id and name of a
        // restored draft are then copied onto it.
        draft = createDraft();
        if (initialDraft != null) {
            draft.draftId = initialDraft.draftId;
            draft.name = initialDraft.name;
        }
        if (draftFile == null || !draftFile.exists()) {
            // When no draft file exists on disk, a new file and draft id are created, and the name
            // follows the id: id 3 gives "draft-3".
            Pair<File, Integer> filePair = DraftUtils.createDraftFile("video-collage-");
            draftFile = filePair.first;
            draft.draftId = filePair.second;
            draft.name = "draft-" + draft.draftId;
        }
        // The thumbnail sits next to the draft file, and the bitmap is scaled by 0.6 before it is
        // written.
        File thumbFile = new File(draftFile.getParentFile(), "thumb.png");
        try {
            BitmapDecoder.saveBitmap(BitmapScaler.scale(bitmap, 0.6f, true, true), thumbFile.getAbsolutePath());
            // thumbPath holds a file URI for the thumbnail. On IOException it keeps the value
            // createDraft left.
            draft.thumbPath = Uri.fromFile(thumbFile).toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewRefresh() {
        runOnUiThread(this::refreshPreview);
    }

    public Clip getCurrentOverlay() {
        return lastOverlayItem;
    }

    protected void showErrorAndSave(Exception e) {
        // The permission state goes into the log first, because a missing write permission can
        // make the input look invalid.
        boolean result = PermissionHelper.isWritePermissionGranted(this);
        logBuilder.append(" isWritePermissionGranted:").append(result);
        logError(e);
        runOnUiThread(this::showInvalidVideoDialog);
    }

    public List<VideoClip> getVideoClips() {
        return null;
    }

    public void showGiphyDialog() {
        // The dialog and its settings are built once. The selection listener is set again on every
        // call and points at this activity.
        if (mGifDialog == null) {
            GPHSettings giphySettings = new GPHSettings();
            giphySettings.setTheme(GPHTheme.Dark);
            giphySettings.setMediaTypeConfig(new GPHContentType[]{GPHContentType.recents, GPHContentType.emoji, GPHContentType.sticker, GPHContentType.text, GPHContentType.gif});
            giphySettings.setShowConfirmationScreen(true);
            giphySettings.setRating(RatingType.g);
            mGifDialog = GiphyDialogFragment.Companion.newInstance(giphySettings, getString(R.string.giphy_api_key), Boolean.TRUE);
        }
        mGifDialog.setGifSelectionListener(new GiphyDialogFragment.GifSelectionListener() {
            @Override
            public void onDismissed(GPHContentType mediaType) {
            }

            @Override
            public void didSearchTerm(String searchTerm) {
            }

            @Override
            public void onGifSelected(Media media, String searchTerm, GPHContentType selectedContentType) {
                // The loading view stays up until the download task finishes and calls
                // onControlsHidden; the saved file path then goes to onFileSaved.
                BaseVideoUIActivity.this.showLoading();
                (new MediaDownloadTask(BaseVideoUIActivity.this)).execute(media);
            }
        });
        try {
            FragmentManager fm = getSupportFragmentManager();
            mGifDialog.show(fm, "gify_dialog");
            fm.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
            logError(e);
        }
    }

    public List<AudioClip> getTextItems() {
        return null;
    }

    public void showStickerPicker() {
        // The current clip count is passed as the number already used.
        openStickerPicker(getVideoClips().size());
    }

    public int getVideoLength() {
        return 0;
    }

    protected void openStickerPicker(int availableSlots) {
        // The preview is paused before the panel opens so the still images cover it.
        pausePlayer();
        Bundle args = stickerPickerFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            stickerPickerFragment.setArguments(args);
        }
        // The picker may add at most 10 minus the given count; with 3 clips already placed it may
        // add 7.
        args.putInt("MAX_STICKER_COUNT", 10 - availableSlots);
        showFragment(stickerPickerFragment, true);
    }

    public float getWhRatio() {
        return mWhRatio;
    }

    public void showTextDialog() {
        pausePlayer();
        showFragment(textFragment, true);
    }

    public void finishWithResult(Intent data) {
        Logger.debug(TAG, " isGenerated:" + isGenerated);
        if (!isGenerated) {
            isGenerated = true;
            // createDraft refreshes the draft field, and that field is what goes into the intent.
            createDraft();
            data.putExtra("INTENT_PARAMS", draft);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                // Cancels the notification with id 123, if the notification service is present.
                manager.cancel(123);
            }

            pausePreview();
            startActivityForResult(data, POST_VIDEO_REQ_CODE);
        }
    }

    protected void onStartPreview() {
        Logger.debug(TAG, "start()");
    }

    protected void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        // The listener is registered before any panel is shown, so every later back stack change
        // updates currentFragment.
        fm.addOnBackStackChangedListener(() -> onBackStackChanged(fm));
        mainFragment = new MainMenuFragment();
        textFragment = new TextFragment();
        stickerPickerFragment = new StickerPickerFragment();
        textFragment.setOnMessageListener(this::onStatusUpdate);
        stickerPickerFragment.setOnFilesSelectedListener(this::onFilesSelected);
        ratioFragment = new RatioListFragment();
        ratioFragment.setOnRatioSelectedListener(this::onRatioSelected);
        operationFragment = new OperationListFragment();
        ((ItemListFragment) operationFragment).setOnItemSelectedListener(this::onOperationSelected);
        overlayFragment = new OverlayEditFragment();
    }

    protected void onStopPreview() {
        Logger.debug(TAG, "stop()");
        // On stop the thumbnail is shown and the frame images are hidden; each view is
        // null-checked because initViews may not have run.
        if (previewImage != null) {
            previewImage.setVisibility(View.VISIBLE);
        }
        if (previewCurrentIv != null) {
            previewCurrentIv.setVisibility(View.GONE);
        }
        if (previewLastIv != null) {
            previewLastIv.setVisibility(View.GONE);
        }
    }

    protected void resetOverlayPositions(int overlayWidth) {
        // Called once the left handle has its first measured width; the handles stay hidden until
        // an overlay is selected.
        handleWidth = overlayWidth;
        leftOverlay.setX(-3000.0f);
        rightOverlay.setX(-3000.0f);
    }

    public void showFragment(Fragment fragment, boolean exchangeToTop) {
        // A fragment that is already added, or already current, is not shown again.
        if (fragment != null && !fragment.isAdded() && currentFragment != fragment) {
            try {
                // The class name is both the tag and the back stack name. So there is at most one
                // fragment of each class, and onBackStackChanged can find the top fragment by the
                // entry name.
                String tag = fragment.getClass().getName();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // Any earlier instance with the same tag is removed in its own transaction before
                // the new one is added.
                Fragment previousFragment = fm.findFragmentByTag(tag);
                if (previousFragment != null) {
                    transaction.remove(previousFragment);
                    transaction.commit();
                    transaction = fm.beginTransaction();
                }
                // exchangeToTop stacks the fragment in the sticker layer above the current panel.
                // Otherwise one entry is popped first, unless at the main menu, so the new panel
                // replaces the current one in the foreground layer.
                if (exchangeToTop) {
                    transaction.add(R.id.stickerSvgLayout, fragment, tag);
                } else {
                    if (currentFragment != mainFragment) {
                        fm.popBackStack();
                    }
                    transaction.add(R.id.foregroundViewLayout, fragment, tag);
                }
                transaction.addToBackStack(tag);
                // commitAllowingStateLoss lets the panel open even after the state has been saved,
                // and the pending transactions run immediately so isAdded and currentFragment are
                // current on return.
                transaction.commitAllowingStateLoss();
                fm.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
                logError(e);
            }
        }
    }

    protected void loadInitialClip(Intent data) {
        // Loads the operation list and uses its first entry as the default operation; hasPhoto
        // turns on rotation in onOverlayDrag.
        items = LayoutAdjuster.getOperations(false, false);
        lastOperation = items.get(0);
        hasPhoto = true;
    }

    public void applyOperation() {
        previewGlView.setOperation(lastOperation);
    }

    protected void addPreviewToContainer() {
        // Index 0 puts the GL view beneath the preview's other children.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        previewRoot.addView(previewGlView, 0, lp);
        // The GL view gets the current ratio right away, so a ratio restored from a draft takes
        // effect from the start.
        previewGlView.setWhRatio(mWhRatio);
    }

    protected void setupToolbar() {
        mToolbar = rootView.findViewById(R.id.my_toolbar);
        // The default title is hidden and replaced by a custom title view. The rotate button in
        // that view is hidden, and inset removal lets the custom view fill the toolbar.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setContentInsetsAbsolute(0, 0);
        // The throwaway LinearLayout only supplies layout params; with attachToRoot false, the
        // view is added to the toolbar afterwards.
        mToolbarRoot = getLayoutInflater().inflate(R.layout.toolbar_title, new LinearLayout(this), false);
        mToolbarTitle = mToolbarRoot.findViewById(R.id.title);
        mToolbarTitle.setVisibility(View.VISIBLE);
        mToolbarRoot.findViewById(R.id.rotate).setVisibility(View.GONE);
        mToolbar.addView(mToolbarRoot);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initViews() {
        foregroundGuideView = findViewById(R.id.foregroundMask);
        rootView = findViewById(R.id.rootView);
        previewRoot = rootView.findViewById(R.id.previewRoot);
        VideoProgressView progressView = findViewById(R.id.progressView);
        previewImage = previewRoot.findViewById(R.id.thumbIv);
        previewCurrentIv = previewRoot.findViewById(R.id.current_tu);
        if (previewCurrentIv != null) {
            previewCurrentIv.setVisibility(View.GONE);
        }
        previewLastIv = previewRoot.findViewById(R.id.last_tu);
        leftOverlay = findViewById(R.id.leftOverlay);
        rightOverlay = findViewById(R.id.rightOverlay);

        // The handle width is known only after layout, so it is read in a one-shot global layout
        // listener that removes itself.
        leftOverlay.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // handleWidth is the measured width of the left handle and is used to
                        // center both handles.
                        resetOverlayPositions(leftOverlay.getWidth());
                        leftOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
        leftOverlay.setOnTouchListener(this::onLeftHandleTouch);
        rightOverlay.setOnTouchListener(this::onRightHandleTouch);
        // The order matters here: the toolbar comes first, then the square sizing listener, then
        // the GL view (which must already exist) is added, and finally the side banner check runs.
        setupToolbar();
        setupPreviewLayout();
        addPreviewToContainer();
        setupPreviewSizing();
    }

    /**
     * False here, so back at the root panel asks for confirmation instead of closing.
     */
    protected boolean shouldFinishOnBack() {
        return false;
    }

    protected boolean isValidInput() {
        return true;
    }

    protected boolean isResoDialogEnabled() {
        return true;
    }

    public boolean shouldShowVideoSize() {
        return true;
    }

    @Override
    public void showLoading() {
        // Safe to call from any thread; the progress layout is changed on the UI thread.
        runOnUiThread(this::showProgressLayout);
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
        (new Thread(() -> saveThumbnail(bitmap))).start();
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onControlsHidden() {
        runOnUiThread(this::hideProgressLayout);
    }

    @Override
    public void onOverlaySelected(Clip overlayItem) {
        runOnUiThread(() -> handleOverlaySelected(overlayItem));
    }

    public void onFileSaved(String filePath) {
        // A null path, such as a failed GIF download, is ignored.
        if (filePath != null) {
            onFilesAdded(new String[]{filePath});
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == POST_VIDEO_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                Logger.debug(TAG, "onActivityResult generated doneTask");
                // When the export screen reports it is done, this screen passes the flag on to its
                // own caller and finishes.
                if (data != null && data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_DONE_TO_FINISH", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 判断是否允许关闭页面
    @Override
    public void onBackPressed() {
        // A Validatable panel that reports isValid keeps back from acting here. Otherwise a
        // stacked panel is popped, and at the root the user is asked to confirm exit unless
        // shouldFinishOnBack allows finishing directly.
        if (currentFragment != null && currentFragment instanceof Validatable && ((Validatable) currentFragment).isValid()) {
            Logger.debug(TAG, "fragment has submenu");
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else if (!shouldFinishOnBack()) {
            confirmExit();
        } else {
            finish();
        }
    }

    public void onBtnClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSticker) {
            showFragment(operationFragment, false);
        } else if (id == R.id.btnFilter) {
            showFragment(ratioFragment, false);
        } else if (id == R.id.btnText) {
            showTextDialog();
        } else if (id == R.id.btnStickerSvg) {
            showStickerPicker();
        } else if (id == R.id.btnGify) {
            showGiphyDialog();
        } else if (id == R.id.left) {
            onBackPressed();
        } else if (id == R.id.foregroundMask) {
            onBackPressed();
        } else if (id == R.id.done) {
            // Done is ignored within 1500 ms of the last text message or file selection. A file
            // added at t and a tap at t + 1000 does nothing, while a tap at t + 1600 saves.
            if (System.currentTimeMillis() - lastActionTime < 1500) {
                return;
            }
            onSaveClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logBuilder = new StringBuilder(TAG);
        Intent intent = getIntent();
        // A draft is restored only when both the draft object and its file path are present; its
        // ratio is applied before any view exists.
        if (intent.hasExtra("INTENT_DRAFT") && intent.hasExtra("INTENT_DRAFT_PATH")) {
            Parcelable parcelable = intent.getParcelableExtra("INTENT_DRAFT");
            if (parcelable instanceof ExportSettings) {
                initialDraft = (ExportSettings) parcelable;
            }
            String draftPath = intent.getStringExtra("INTENT_DRAFT_PATH");
            if (draftPath != null) {
                draftFile = new File(draftPath);
            }
            restoreDraftSelection();
        }
        // Reset so applyDraftFilter applies the draft's ratio once in this activity instance.
        appliedFilter = false;
        checkPermissionAndLoad();
    }

    @Override
    protected void onDestroy() {
        if (sideBanner != null) {
            sideBanner.destroy();
        }
        Logger.debug(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause()");
        if (previewGlView != null) {
            previewGlView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionHelper.isWritePermissionGranted(this)) {
            // On grant the whole load sequence runs again; otherwise the superclass handles the
            // result.
            checkPermissionAndLoad();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume()");
        super.onResume();
        if (previewGlView != null) {
            previewGlView.onResume();
        }
        // Clearing the guard lets another export start after returning from the export screen.
        isGenerated = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart()");
        onStartPreview();
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "onStop()");
        onStopPreview();
        super.onStop();
    }

    @Override
    public void onTrimMemory(int trimMemoryLevel) {
        super.onTrimMemory(trimMemoryLevel);
        Logger.debug(TAG, "trimMemoryLevel:" + trimMemoryLevel);
    }

    protected void logPreviewSize() {
        Logger.debug(TAG, "onPreviewSizeFixed previewWidth:" + originWidth);
    }

    protected void onRatioSelected(int position, FilterLayer item) {
        if (item instanceof RatioItem) {
            // Only ratio items change the preview; the refresh is posted to the UI thread.
            mWhRatio = ((RatioItem) item).getRatio();
            onPreviewRefresh();
        }
    }

    protected boolean onOverlayTouchUp(MotionEvent event) {
        // Stickers and text are committed through different GL calls. Clearing lastOverlayItem
        // stops further drags until another overlay is selected.
        if (lastOverlayItem != null) {
            if (lastOverlayItem instanceof VideoClip) {
                previewGlView.commitSticker(lastOverlayItem);
            } else if (lastOverlayItem instanceof AudioClip) {
                previewGlView.commitText(lastOverlayItem);
            }
            lastOverlayItem = null;
        }
        return true;
    }

    @Override
    public void onUiVisibilityChanged(boolean shouldHide) {
        // The shouldHide flag is not read; any visibility change hides the progress layout.
        runOnUiThread(this::onControlsHidden);
    }

    protected void pausePlayer() {
        Logger.debug(TAG, "pause()");
        if (previewImage != null) {
            previewImage.setVisibility(View.VISIBLE);
        }
        if (previewCurrentIv != null) {
            // On pause both the thumbnail and current-frame images are shown over the preview.
            previewCurrentIv.setVisibility(View.VISIBLE);
        }
        if (previewLastIv != null) {
            previewLastIv.setVisibility(View.GONE);
        }
    }

    public ExportSettings createDraft() {
        // The same draft object is reused and refilled on each call.
        if (draft == null) {
            draft = new ExportSettings();
        }
        fillDraftParams();
        return draft;
    }

    protected void fillDraftParams() {
        float ratio = getPreviewRatio();
        // Output quality comes from preferences, default "720", and together with the preview
        // ratio gives the exported width and height.
        String quality = Preferences.getInstance().getString("PREF_OUTPUT_VIDEO_SIZE", "720");
        Point targetSize = VideoUtils.targetSize(quality, ratio);
        // ratioIndex holds the selected ratio's index, which restoreDraftSelection and
        // applyDraftFilter read back.
        draft.ratioIndex = ratioFragment.getSelectedIndex();
        draft.videoWidth = targetSize.x;
        draft.videoHeight = targetSize.y;
        // The length in milliseconds, which the draft saves as durationMs and Home's draft row shows.
        draft.durationMs = getVideoLength();
        List<VideoClip> videoClips = getVideoClips();
        // Track lists are null, not empty, when there are no clips. stickers and gifs are
        // either both set or both null.
        draft.stickers = null;
        draft.gifs = null;
        if (videoClips != null && videoClips.size() > 0) {
            List<OverlayItem> stickers = new ArrayList<>();
            List<OverlayItem> gifs = new ArrayList<>();
            // Clips are split by isText into gifs and stickers; order within each list follows
            // getVideoClips.
            for (VideoClip videoItem : videoClips) {
                if (videoItem.isText()) {
                    gifs.add(new OverlayItem(videoItem));
                } else {
                    stickers.add(new OverlayItem(videoItem));
                }
            }
            draft.stickers = stickers;
            draft.gifs = gifs;
        }
        List<AudioClip> textItems = getTextItems();
        draft.texts = null;
        if (textItems != null && textItems.size() > 0) {
            List<OverlayItem> texts = new ArrayList<>();
            // The text items are stored in texts.
            for (Clip textItem : textItems) {
                texts.add(new OverlayItem(textItem));
            }
            draft.texts = texts;
        }
    }

    public void onFilesAdded(String[] files) {
    }

    protected void onSaveClicked() {
        if (isResoDialogEnabled()) {
            if (Preferences.getInstance().getBoolean("PREF_ALWAYS_ASK_RESO", true)) {
                showVideoResoDialog();
                return;
            }
            finishWithResult(new Intent(this, ActivityRoutes.exportActivity));
        }
    }

    public void onMessage(String message) {
    }

    protected void logError(Exception e) {
        logBuilder.append(" Message:").append(e.getMessage());
        ErrorReporter.log(logBuilder.toString());
        ErrorReporter.report(e);
    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * 清除
     */
    protected boolean clearOverlay() {
        isOverlaying = false;
        // Each view is null-checked because this can run before initViews. The result is always
        // false.
        if (!(leftOverlay == null || rightOverlay == null || previewGlView == null)) {
            leftOverlay.setX(-3000.0f);
            rightOverlay.setX(-3000.0f);
            previewGlView.resetOverlay();
            requestPreviewRender();
        }
        return false;
    }

    public void requestPreviewRender() {
        previewGlView.requestRender();
    }

    protected void applyDraftFilter() {
        // Runs at most once per activity, and only for a restored draft; it selects the saved
        // ratio in the ratio list.
        if (!(initialDraft == null || appliedFilter)) {
            appliedFilter = true;
            if (ratioFragment != null) {
                ratioFragment.selectRatio(initialDraft.ratioIndex);
            }
        }
    }

    @Override
    public void onOverlayUpdated(Clip overlayItem) {
        updateUI(overlayItem);
    }

    /**
     * 确认退出
     */
    protected void confirmExit() {
        // Negative only dismisses; positive finishes the activity.
        MaterialAlertDialogBuilder dialogBuilder = AppInfo.Companion.createDialog(this, R.string.dlg_exit_editor_title, R.string.dlg_exit_editor_message);
        dialogBuilder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
        dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> finish());
        dialogBuilder.show();
    }

    private static class MediaDownloadTask extends AsyncTask<Media, Void, String> {

        /**
         * The activity is held weakly so the task does not keep it in memory; once it is gone the
         * result is dropped.
         */
        private final WeakReference<BaseVideoUIActivity> activityRef;

        private MediaDownloadTask(BaseVideoUIActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Media... params) {
            // Only the first media item is downloaded. Any failure returns null, which onFileSaved
            // ignores.
            if (params != null && params.length > 0) {
                try {
                    return GiphyCache.getGifFile(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Hides the loading view before the downloaded file is added as an overlay.
            if (this.activityRef.get() != null) {
                this.activityRef.get().onControlsHidden();
                this.activityRef.get().onFileSaved(result);
            }
        }
    }
}
