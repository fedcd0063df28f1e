/*
 * Checks that BitmapLruCache measures its budget in bytes rather than in entries, so a third
 * bitmap of equal size pushes out the oldest one.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapLruCacheTest {
    @Test
    public void budgetIsInBytesSoALargeBitmapEvictsTheOldest() {
        // 10 × 10 pixels × 4 bytes per ARGB_8888 pixel = 400 bytes each, so 800 holds exactly two
        // bitmaps.
        BitmapLruCache cache = new BitmapLruCache(2 * 10 * 10 * 4);
        cache.put("a", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        cache.put("b", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // size() reports 800 bytes here, not an entry count of 2.
        assertEquals(800, cache.size());
        cache.put("c", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertNull(cache.get("a"));
        assertNotNull(cache.get("c"));
    }
}
