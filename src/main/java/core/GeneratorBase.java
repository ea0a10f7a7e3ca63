/*
 * Shows an export in progress or its finished video. When a draft is passed, onCreate listens for
 * the service's local status broadcasts and then starts the foreground service with the draft.
 * Each broadcast's progress, status and output Uri go to onStatus, which shows either the result
 * or a failure text. The exporting flag tells Back whether a service must be stopped.
 */
package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatro.acapellaeditor.R;

import app.ads.RectAd;
import app.draft.MediaInfoDialog;
import app.service.BaseService;
import app.video3.VideoRecordService;
import base.HostActivity;

/**
 * The export screen. With the editor's draft in INTENT_PARAMS it starts VideoRecordService, shows
 * its progress, and at the end the finished video or the reason it failed; back cancels the export.
 * With only a data Uri it shows that video. "Done" answers RESULT_OK with INTENT_DONE_TO_FINISH.
 */
public class GeneratorBase extends HostActivity {
    private ProgressBar progressBar;
    private TextView statusText;
    private VideoView videoView;
    private View doneButton;
    private RectAd rectAd;
    /**
     * True from the start of an export until a done or nonzero status arrives.
     */
    private boolean exporting;
    private final StringBuilder log = new StringBuilder();

    /**
     * Unpacks three extras: a missing progress or status reads as 0, and a missing output reads as
     * null.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onStatus(intent.getIntExtra("progress", 0), intent.getIntExtra("status", 0), intent.getParcelableExtra("output"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generator);
        progressBar = findViewById(R.id.export_progress);
        statusText = findViewById(R.id.export_status);
        videoView = findViewById(R.id.export_video);
        doneButton = findViewById(R.id.export_done);
        doneButton.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("INTENT_DONE_TO_FINISH", true));
            finish();
        });

        Parcelable draft = getIntent().getParcelableExtra("INTENT_PARAMS");
        // With no draft, the caller only wants to view an existing video, so no service is started
        // and the intent's Uri is shown.
        if (draft == null) {
            showResult(getIntent().getData());
            return;
        }
        exporting = true;
        // Registered before the service starts so that no early status broadcast is missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter(BaseService.ACTION_STATUS));
        // ContextCompat uses startForegroundService on Android 8 and later and a plain
        // startService before that.
        ContextCompat.startForegroundService(this, new Intent(this, VideoRecordService.class).putExtra("INTENT_PARAMS", draft));
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Built only on the export path; onDestroy checks for null because of the other path.
        rectAd = new RectAd(this, findViewById(R.id.export_ad), isLandscape);
    }

    private void onStatus(int progress, int status, Uri output) {
        progressBar.setProgress(progress);
        // Status 0 means the export is still running and only the bar moves; STATUS_DONE shows the
        // video, and any other nonzero value ends the export with a message.
        if (status == BaseService.STATUS_DONE) {
            exporting = false;
            showResult(output);
        } else if (status != 0) {
            exporting = false;
            // Only no-space and cancelled have their own text; every other code shows the generic
            // failure.
            statusText.setText(status == BaseService.STATUS_NO_SPACE ? R.string.export_no_space
                    : status == BaseService.STATUS_CANCELLED ? R.string.export_cancelled : R.string.export_failed);
        }
    }

    /**
     * Plays the video and shows its size and place.
     */
    private void showResult(Uri uri) {
        statusText.setText(R.string.export_saved);
        progressBar.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(uri);
        videoView.start();
        doneButton.setVisibility(View.VISIBLE);
        MediaInfoDialog.showMediaInfo(this, uri, log);
    }

    @Override
    public void onBackPressed() {
        // The service is stopped only while exporting; after a done or error status it is left
        // alone.
        if (exporting) {
            stopService(new Intent(this, VideoRecordService.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        if (rectAd != null) {
            rectAd.destroy();
        }
        super.onDestroy();
    }
}
