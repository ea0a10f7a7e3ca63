/*
 * Loads bitmaps into ImageViews off the UI thread. Each loadImage call first looks for a pending
 * task on the view: if it targets the same source nothing is done, otherwise it is cancelled. A
 * placeholder AsyncDrawable that weakly references the new task is then set on the view, and the
 * task is queued. Tasks pass through a serial executor that hands them one at a time to a shared
 * thread pool. A finished task sets its bitmap only if the view still points at that task, so a
 * reused view never shows an older image.
 */
package app.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import util.AssetBitmaps;
import util.BitmapDecoder;
import util.BitmapLoader;
import util.BitmapScaler;

import reporting.ErrorReporter;

public class ImageLoader {

    /**
     * Pool sizes come from the core count: with 4 cores the pool keeps 5 threads and grows to 9,
     * and its queue holds at most 128 waiting runnables.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE;
    private static final int MAXIMUM_POOL_SIZE;
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<>(128);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            // The counter is shared by every thread the pool creates, so names run "AsyncTask #1",
            // "AsyncTask #2" and so on.
            return new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    static {
        CORE_POOL_SIZE  = CPU_COUNT + 1;
        MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    }

    private static final Executor DEFAULT_EXECUTOR;

    private static final Executor THREAD_POOL_EXECUTOR;

    static {
        DEFAULT_EXECUTOR = new SerialExecutor();
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);
    }

    /**
     * Params reach doInBackground as [IMAGE_ASSET, path, size], and size becomes the maximum width
     * passed to AssetBitmaps.loadScaled.
     */
    public static void loadImage(Context context, String path, ImageView imageView, Bitmap placeholder, int size) {
        if (!cancelPotentialWork(path, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, path);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeholder, task);
            imageView.setImageDrawable(asyncDrawable);
            executeTask(task, BitmapWorkerTask.IMAGE_ASSET, path, size);
        }
    }

    /**
     * Params become [THUMBNAIL_JOB, uri, width, height, resultWidth]; a resultWidth of 0 or less
     * keeps the decoded size.
     */
    public static void loadImage(Context context, Uri data, ImageView imageView, Bitmap placeholder,
                                 int imageWidth, int imageHeight, int resultWidth) {
        if (!cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, data);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeholder, task);
            imageView.setImageDrawable(asyncDrawable);
            executeTask(task, BitmapWorkerTask.THUMBNAIL_JOB, data, imageWidth, imageHeight, resultWidth);
        }
    }

    /**
     * No placeholder is given, so the view shows an empty AsyncDrawable until the decode finishes.
     */
    public static void loadImage(Context context, String path, ImageView imageView) {
        if (!cancelPotentialWork(path, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, path);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), null, task);
            imageView.setImageDrawable(asyncDrawable);
            executeTask(task, BitmapWorkerTask.IMAGE_PATH, path);
        }
    }

    /**
     * The weak reference lets a view hold its placeholder without keeping the task alive, so
     * getTask can return null once the task has been collected.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            taskReference = new WeakReference<>(bitmapWorkerTask);
        }

        BitmapWorkerTask getTask() {
            return taskReference.get();
        }
    }

    /**
     * The view's drawable is checked first, then its tag; anything else yields null, meaning no
     * pending work.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            } else if (imageView.getTag() != null && imageView.getTag() instanceof AsyncDrawable) {
                return ((AsyncDrawable) imageView.getTag()).getTask();
            }
        }
        return null;
    }

    private static void executeTask(AsyncTask<Object, Void, Bitmap> task, Object... params) {
        task.executeOnExecutor(DEFAULT_EXECUTOR, params);
    }

    /**
     * Runs queued runnables strictly one after another: execute only starts the chain when nothing
     * is active, and each run schedules the next when it ends.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        Runnable active;

        /**
         * The finally block keeps the chain moving even when a runnable throws; without it, one
         * failure would stall every later task.
         */
        private void runAndScheduleNext(final Runnable runnable) {
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            } finally {
                scheduleNext();
            }
        }

        /**
         * Stores the next runnable, or null when the queue is empty; null is what lets the next
         * execute call restart the chain.
         */
        synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }

        @Override
        public synchronized void execute(final Runnable runnable) {
            tasks.offer(() -> runAndScheduleNext(runnable));
            if (active == null) {
                scheduleNext();
            }
        }
    }

    /**
     * Returns true when the view already has a task for an equal source, so the caller skips the
     * load. A different source cancels the old task with interruption and returns false, as does a
     * view with no task.
     */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            boolean equal = bitmapData.equals(data);
            if (!equal) {
                bitmapWorkerTask.cancel(true);
            }
            return equal;
        }
        return false;
    }

    private static class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
        /**
         * params[0] holds one of these codes and selects the decode branch; the remaining params
         * depend on it.
         */
        private static final int THUMBNAIL_JOB = 1;
        private static final int IMAGE_ASSET = 2;
        private static final int CROP_RATIO_IMAGE_JOB = 3;
        private static final int IMAGE_PATH = 4;
        private final WeakReference<ImageView> imageViewReference;
        Object data;

        BitmapWorkerTask(ImageView imageView, Object data) {
            imageViewReference = new WeakReference<>(imageView);
            this.data = data;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // A task cancelled before it starts skips decoding.
            if (isCancelled()) { return null; }
            Bitmap bitmap = null;
            switch ((int) params[0]) {
                case THUMBNAIL_JOB:
                    Uri imageUri = (Uri) params[1];
                    int width = (int) params[2];
                    int height = (int) params[3];
                    bitmap = BitmapDecoder.decode(imageUri, width, height);
                    int resultWidth = (int) params[4];
                    // Scaling happens only when decoding succeeded and a positive target width was
                    // given.
                    if (bitmap != null && resultWidth > 0) {
                        bitmap = BitmapScaler.scale(bitmap, resultWidth);
                    }
                    break;

                case IMAGE_ASSET:
                    String srcPath = (String) params[1];
                    int maxWidth = (int) params[2];
                    bitmap = AssetBitmaps.loadScaled(srcPath, maxWidth);
                    break;

                case CROP_RATIO_IMAGE_JOB:
                    Uri uri = (Uri) params[1];
                    boolean useRatio4_3 = (boolean) params[2];
                    bitmap = BitmapLoader.decodeUri(uri, useRatio4_3);
                    break;

                case IMAGE_PATH:
                    final String path = (String) params[1];
                    bitmap = BitmapLoader.decodePath(path);
                    break;

                // An unknown job code falls through and returns a null bitmap.
                default:
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task drops its result so it never reaches the view.
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageViewReference.get() != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                // The view may have been given to a newer task since this one started; only the
                // task its drawable still points to may set the image.
                if (this == bitmapWorkerTask) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
