package capture;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import app.config.Config;
import app.ui.helper.PhotoSurfaceHelper;

import base.HostActivity;

import filter.FilterLayer;

import res.CameraIds;

/**
 * The base of the camera screens' helpers: lays out the camera view and the controls of the
 * screen it runs in, loads the filters and frames, and hands the record button and the camera
 * view's status to its subclass.
 */
public abstract class BaseCaptureActivity extends PhotoSurfaceHelper {

    protected Context context;
    /** The camera view; previewView is the same view, as the preview that is sized. */
    protected Config cameraView;
    protected Config previewView;
    protected View previewContainer;
    /** Width over height of the preview; square until the screen sizes it otherwise. */
    protected float aspectRatio = 1f;
    /** Shown behind the camera view until the camera draws. */
    protected Drawable placeholder;
    protected List<FilterLayer> filters;
    protected List<FilterLayer> frames;
    protected FilterLayer currentFilter;
    protected FilterLayer currentFrame;
    /** The toolbar, which holds the controls row controlsView. */
    protected Toolbar panel;
    protected View controlsView;
    /** The list of the open panel, and its number (1 for the filters). */
    protected List<FilterLayer> layers;
    protected int mode;
    /** The screen was started for a result, which the take is handed back as. */
    protected boolean returnsResult;

    protected BaseCaptureActivity(HostActivity act) {
        super(act);
        context = act;
        panel = toolbar;
        previewContainer = surfaceContainer;
        returnsResult = act.getCallingActivity() != null;
    }

    protected abstract void createOperation();

    protected abstract void initPreview();

    public abstract void toggleRecording();

    public abstract void reloadOperation();

    public abstract void applyOperation();

    public abstract void onRecordChange(int status);

    /**
     * Builds the screen once its helper is made: the camera view, the views and lists, the
     * controls, and then the camera view in the preview container.
     */
    @Override
    public void prepareLayout() {
        initLayout();
    }

    @Override
    protected void initLayout() {
        createOperation();
        glView = previewView = cameraView;
        initViews();
        initPreview();
        setupControls();
        surfaceContainer.setBackground(placeholder);
        applyOperation();
        addSurfaceViewDelayed();
    }

    protected void initViews() {
        initHelper();
        filters = operations;
        frames = assetOperations;
    }

    protected void setupControls() {
        activity.findViewById(CameraIds.record).setOnClickListener(v -> onButtonClick(v.getId()));
    }

    @Override
    public void onButtonClick(int buttonId) {
        if (buttonId == CameraIds.record) {
            onCaptureRequested();
        }
    }

    protected void onCaptureRequested() {
        toggleRecording();
    }

    @Override
    public void onItemSelected(int position) {
        selectedIndex = position;
        refreshThumbnails(false);
        applyOperation();
    }

    @Override
    protected void onModalDismissed() {
        applyOperation();
    }

    /** The record button waits for the camera view's answer to a start or stop. */
    protected void updateState() {
        activity.findViewById(CameraIds.record).setEnabled(false);
    }

    protected void resetButtons() {
        activity.findViewById(CameraIds.record).setEnabled(true);
    }

    /** Closes the open panel and goes back to the first item of each list. */
    protected void clearSelection() {
        dismissModal();
        activePanel = -1;
        selectedIndex = 0;
    }

    protected FilterLayer pickSelected(List<FilterLayer> list) {
        return selectedIndex < list.size() ? list.get(selectedIndex) : null;
    }

    /** The camera view's recording status. */
    @Override
    public void onStatus(int status) {
        onRecordChange(status);
    }

    @Override
    public void onRatioChanged() {
        onPreviewSizeChanged();
    }

    public void onPreviewSizeChanged() {
        super.onRatioChanged();
    }

    /** Back closes an open panel first. */
    public boolean onBackPressed() {
        return dismissModal();
    }

    public void onResume() {
        cameraView.onResume();
    }

    public void onPause() {
        cameraView.onPause();
    }
}
