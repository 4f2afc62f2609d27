/*
 * Adapts Android's LruCache to Volley's ImageLoader cache interface. Entries are weighed in
 * kilobytes, and lookups and stores pass straight through to get and put.
 */
package network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory cache for Volley's ImageLoader. The size is counted in kilobytes of bitmap data, so a
 * cache made with 64000 holds about 62 MB of images; the least recently used go first.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapCache(int maxSizeKb) {
        super(maxSizeKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Integer division rounds down. A 100×100 ARGB_8888 bitmap is 40000 bytes and counts as
        // 39, and anything under 1024 bytes counts as 0 against the limit.
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        // The key ImageLoader passes is used unchanged for both get and put, so a hit needs
        // exactly the key that was stored.
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
