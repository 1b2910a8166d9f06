/*
 * Process-wide in-memory bitmap cache keyed by image URL, used by ImageLoadTask. Least recently
 * used entries are evicted once the total size in kilobytes exceeds one eighth of the maximum
 * heap.
 */
package app.inbox2;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public abstract class BitmapCache {

    private static LruCache cache;

    static {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // For example, a 256 MB heap is 262144 KB, which gives a 32768 KB budget.
        final int cacheSize = maxMemory / 8;
        cache = new LruCache(cacheSize) {
            protected int bitmapSizeKb(String key, Bitmap bm) {
                // A 400 x 300 ARGB_8888 bitmap has 1600 row bytes, so 1600 * 300 / 1024 = 468 KB.
                return bm.getRowBytes() * bm.getHeight() / 1024;
            }
            @Override
            protected int sizeOf(Object key, Object bm) {
                return bitmapSizeKb((String)key, (Bitmap)bm);
            }
        };
    }

    public static void put(String url, Bitmap bitmap) {
        // An existing entry for the URL is kept, not replaced.
        if (get(url) == null) {
            cache.put(url, bitmap);
        }
    }

    public static Bitmap get(String url) {
        return (Bitmap) cache.get(url);
    }
}
