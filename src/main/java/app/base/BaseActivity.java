package app.base;

import android.os.Bundle;

import base.HostActivity;

import capture.BaseCaptureActivity;

/**
 * A screen run by a capture helper (its presenter): the screen sets its content view and makes the
 * helper, which then lays out its views and camera; the screen hands it its lifecycle and Back.
 */
public abstract class BaseActivity extends HostActivity {

    protected BaseCaptureActivity presenter;
    protected BaseCaptureActivity cameraHelper;

    public abstract void initViews();

    protected abstract void initPresenter();

    protected abstract void initContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper looks its views up when it is made, so the content view comes first.
        initContentView();
        initPresenter();
        initViews();
        presenter.prepareLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (!presenter.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
