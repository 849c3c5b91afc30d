/*
 * Holds an app-wide memory cache of decoded asset drawables behind a lazily made singleton.
 * Callers ask loadDrawable, and on a miss the task they pass is started and later stores its
 * result through put.
 */
package com.mivorio.dev672710.app681805;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * Keeps decoded photos in a memory cache shared by the whole app. A photo that is not cached yet
 * is decoded by its ImageLoadTask in the background.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    /** Sized in bytes: an eighth of what the VM may use. */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                // Each entry weighs its bitmap's byte count, in the same unit as the byte-sized
                // limit; a 1000 by 1000 ARGB_8888 bitmap weighs 4,000,000.
                @Override
                protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageLoader() {
    }

    /**
     * Synchronized so that two threads arriving first still share one instance.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset, or null after starting the task that decodes it.
     */
    public BitmapDrawable loadDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        // The task runs only on a miss, on the shared pool, so an AsyncTask that can execute only
        // once is spent only when needed.
        if (drawable == null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
