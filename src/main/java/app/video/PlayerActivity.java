/*
 * Sets up an activity that shows activityLayout and uses a single AcapellaCameraHelper as both
 * presenter and camera helper. On destroy it releases the VisualizerView found under
 * AppResources.music_bv.
 */
package app.video;

import app.base.BaseActivity;
import app.camera.AcapellaCameraHelper;
import visualizer.VisualizerView;

public class PlayerActivity extends BaseActivity {
    @Override
    public void initViews() {
    }

    @Override
    protected void initPresenter() {
        // One AcapellaCameraHelper instance is stored as both presenter and cameraHelper.
        presenter = cameraHelper = new AcapellaCameraHelper(this);
    }

    @Override
    protected void initContentView() {
        setContentView(LayoutRes.activityLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((VisualizerView) findViewById(AppResources.music_bv)).release();
    }
}
