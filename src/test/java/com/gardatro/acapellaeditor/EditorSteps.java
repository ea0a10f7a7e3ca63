package com.gardatro.acapellaeditor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.jni.FrameRecorder;
import com.android.jni.YuvImage;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import app.collage2.PreviewFragment;
import app.config.Config;
import app.editor.VideoEditorView;

/** The steps the editor's tests share: its GL view, clicks and touches, the GL thread, takes and media. */
public final class EditorSteps {

    private EditorSteps() {
    }

    public static VideoEditorView glView(Activity editor) {
        return (VideoEditorView) ((ViewGroup) editor.findViewById(R.id.previewRoot)).getChildAt(0);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A tap in the middle of the cell. */
    public static void tapCell(VideoEditorView view, int index) {
        RectF cell = view.getLayout().getCellRect(index);
        touch(view, MotionEvent.ACTION_DOWN, cell.centerX() * view.getWidth(), cell.centerY() * view.getHeight());
        touch(view, MotionEvent.ACTION_UP, cell.centerX() * view.getWidth(), cell.centerY() * view.getHeight());
    }

    /** Events queued before this one have run on the view's GL thread. */
    public static void awaitGlThread(Config view) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Opens the editor's preview and creates its surface. Robolectric's surfaces give no canvas:
     * the preview draws into a bitmap through the test's holder, which hands each posted frame on.
     */
    public static void showPreview(FragmentActivity editor, Consumer<Bitmap> posted) throws Exception {
        showPreview(editor, posted, -1);
    }

    /**
     * The same, with the surface invalid at the lock of that number (0 is the surface's first
     * clearing): no canvas, as Android's holder gives then, whose unlockCanvasAndPost rejects null.
     */
    public static void showPreview(FragmentActivity editor, Consumer<Bitmap> posted, int invalidLock) throws Exception {
        AtomicInteger locks = new AtomicInteger();
        click(editor, R.id.btnPreview);
        SurfaceView surface = editor.findViewById(R.id.preview_surface);
        Bitmap pixels = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        Field holder = PreviewFragment.class.getDeclaredField("surfaceHolder");
        holder.setAccessible(true);
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreviewFragment) {
                holder.set(fragment, new ShadowSurfaceView.FakeSurfaceHolder() {
                    @Override
                    public Canvas lockCanvas() {
                        return locks.getAndIncrement() == invalidLock ? null : new Canvas(pixels);
                    }

                    @Override
                    public void unlockCanvasAndPost(Canvas canvas) {
                        if (canvas == null) {
                            throw new IllegalArgumentException("canvas object must be the same instance that was previously returned by lockCanvas");
                        }
                        posted.accept(pixels);
                    }
                });
            }
        }
        ShadowSurfaceView.FakeSurfaceHolder system = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : system.getCallbacks()) {
            callback.surfaceCreated(system);
        }
        system.emitSurfaceChanged(PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
    }

    /** Destroys the preview's surface, as the system does when the app is hidden. */
    public static void hidePreview(FragmentActivity editor) {
        ShadowSurfaceView.FakeSurfaceHolder system = ((ShadowSurfaceView) Shadow.extract(editor.findViewById(R.id.preview_surface))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : system.getCallbacks()) {
            callback.surfaceDestroyed(system);
        }
    }

    /** Destroys the preview's surface, as the system does, and closes the preview. */
    public static void closePreview(FragmentActivity editor) {
        hidePreview(editor);
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    /** Blue 64x48 frames at 30 fps for the given seconds, with tone.wav's half second of sound or none. */
    public static void record(File file, int seconds, boolean withSound) {
        FrameRecorder recorder = new FrameRecorder();
        recorder.start(file.getAbsolutePath(), withSound, 64, 48);
        YuvImage frame = YuvImage.create(64, 48);
        frame.fillColor(Color.BLUE);
        for (int i = 0; i < 30 * seconds; i++) {
            recorder.record(i * 1_000_000L / 30, frame);
        }
        if (withSound) {
            recorder.recordAudio(media("tone.wav").getPath());
        }
        recorder.flush();
        recorder.release();
        frame.release();
    }

    /** A file of the test media. */
    public static Uri media(String name) {
        return Uri.fromFile(new File(EditorSteps.class.getResource("/media/" + name).getPath()));
    }
}
