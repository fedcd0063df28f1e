/*
 * Keeps bitmaps by string key and sizes each entry by its byte count, so maxSize limits bytes, not
 * entries.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache<String, Bitmap> {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
