package app.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatro.acapellaeditor.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;

import app.draft.NotificationHelper;
import app.draft.WakeLockUtils;
import draft.DraftData;
import model.AudioClip;
import reporting.ErrorReporter;
import util.MediaUtils;

/**
 * Makes a video from the draft in INTENT_PARAMS on a worker thread, in the foreground (notification
 * 123) and under a wake lock: prepare, startTasks, process, then release. Progress and the final
 * status go to the screen as local broadcasts (ACTION_STATUS with "progress", "status" and
 * "output"). A file that did not end with STATUS_DONE is deleted.
 */
public abstract class BaseService extends Service {
    public static final String ACTION_STATUS = "app.service.STATUS";
    public static final int STATUS_DONE = 1;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_CANCELLED = -2;
    public static final int STATUS_NO_SPACE = -4;

    protected final StringBuilder errorLog = new StringBuilder();
    /** 0 while working, then STATUS_DONE or one of the failure statuses. */
    protected volatile int status;
    /** The share of the progress that the frames cover. */
    protected float progressRange;
    protected Thread workerThread;
    protected DraftData draft;
    protected final ExecutorService executor = Executors.newCachedThreadPool();
    /** The video's length in ms: the longest trimmed video cell, or their sum when they play one after another. */
    protected long duration;
    protected Uri outputUri;
    protected int width;
    protected int height;
    private int progress = -1;
    private PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (workerThread == null) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            startForeground(123, new NotificationCompat.Builder(this, NotificationHelper.createServiceChannel(manager))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.export_notification))
                    .build());
            wakeLock = WakeLockUtils.acquireWakeLock(this);
            workerThread = new Thread(() -> work(intent), "BaseService");
            workerThread.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopped by the screen while still working.
        if (status == 0) {
            onCancel();
        }
        super.onDestroy();
    }

    private void work(Intent intent) {
        try {
            prepare(intent);
            startTasks();
            process();
        } catch (Throwable e) {
            if (status != STATUS_CANCELLED) {
                onError(e);
            }
        } finally {
            release();
            executor.shutdownNow();
            if (status == 0) {
                status = STATUS_DONE;
                progress = 100;
            } else if (outputUri != null) {
                new File(outputUri.getPath()).delete();
            }
            WakeLockUtils.releaseWakeLock(wakeLock);
            report();
            stopForeground(true);
            stopSelf();
        }
    }

    private void report() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_STATUS)
                .putExtra("progress", progress)
                .putExtra("status", status)
                .putExtra("output", outputUri));
    }

    protected void setProgress(int value) {
        if (value != progress) {
            progress = value;
            report();
        }
    }

    protected void prepare(Intent intent) {
        draft = intent.getParcelableExtra("INTENT_PARAMS");
        width = draft.videoWidth;
        height = draft.videoHeight;
        for (AudioClip clip : draft.videoParts) {
            if (clip.isVideo()) {
                long trimmed = clip.getEndMs() - clip.getStartMs();
                duration = draft.playMode == 1 ? duration + trimmed : Math.max(duration, trimmed);
            }
        }
        outputUri = draft.outputPath != null ? Uri.fromFile(new File(draft.outputPath))
                : MediaUtils.outputUri("video_" + System.currentTimeMillis());
        setProgress(0);
    }

    protected abstract void startTasks() throws InterruptedException, TimeoutException;

    protected abstract void process() throws InterruptedException;

    protected abstract void release();

    /**
     * The subclass stops its worker; the tasks on the executor stop after it, as the worker ends.
     */
    protected void onCancel() {
        status = STATUS_CANCELLED;
    }

    protected void onError(Throwable e) {
        errorLog.append(" onError:").append(e.getMessage());
        ErrorReporter.log(errorLog.toString());
        ErrorReporter.report(e);
        if (status == 0) {
            status = STATUS_ERROR;
        }
    }
}
