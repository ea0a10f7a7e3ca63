package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import reporting.ErrorReporter;
import util.BitmapScaler;

/**
 * Loads thumbnails into ImageViews off the UI thread: a subclass decodes the payload, the result
 * is shrunk to size and kept in memory under its key. A view bound to another key meanwhile keeps
 * its new picture.
 */
public abstract class AsyncLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache;
    private final int size;

    public AsyncLoader(Context context, int size) {
        this.size = size;
        // An eighth of the heap, counted in bytes.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    protected abstract Bitmap decode(Object payload);

    public void loadImage(String key, Object[] payload, ImageView imageView) {
        imageView.setTag(key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(null);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapScaler.scale(decode(payload), size);
            } catch (RuntimeException e) {
                ErrorReporter.report(e);
            }
            if (bitmap == null) {
                return;
            }
            cache.put(key, bitmap);
            final Bitmap result = bitmap;
            handler.post(() -> {
                if (key.equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                }
            });
        });
    }
}
