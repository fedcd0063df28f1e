/*
 * Runs one of two jobs for an ImageLoader. Mode 0 looks for the request's bitmap in the memory
 * cache, then in a disk file named by the SHA-256 of the key, then at each url in turn, and posts
 * the result to the main handler. Any other mode passes the request back to the loader's submit.
 */
package app.ui;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

public final class ImageLoadTask implements Runnable {
    public final int mode;

    public final ImageLoader cache;

    public final ImageRequest request;

    public ImageLoadTask(ImageLoader cache, ImageRequest request, int mode) {
        this.mode = mode;
        this.cache = cache;
        this.request = request;
    }
    @Override
    public final void run() {
        switch (mode){
            case 0:
                {
                    // Memory cache first, then the disk cache, then each url in turn
                    ImageLoader loader = cache;
                    ImageRequest req = request;
                    // A memory hit still computes the file name and still re-puts and dispatches;
                    // only the disk and network reads are skipped.
                    Bitmap b = (Bitmap) loader.memoryCache.get(req.key);
                    String key = req.key;
                    File target;
                    try {
                        StringBuilder builder = new StringBuilder();
                        // The hex digest of the UTF-8 key gives a fixed 64-character file name for
                        // any key.
                        for (byte value : MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)))
                        {
                            builder.append(String.format(Locale.ROOT, "%02x", value));
                        }
                        target = new File(loader.cacheDir, builder + ".img");
                    } catch (Exception exception) {
                        throw new IllegalStateException(exception);
                    }
                    if (b == null) {
                        try {
                            // A missing or undecodable cache file is ignored, and the lookup falls
                            // through to the network.
                            b = ImageLoader.decodeSampledBitmap(ImageLoader.readStream(new FileInputStream(target), req));
                        } catch (Exception e) {
                        }
                    }
                    if (b == null) {
                        for (String url : req.urls) {
                            // This is checked before each url, so cancellation or shutdown ends
                            // the task without posting any result.
                            if ((loader.shutdown || req.cancelled)) {
                                return;
                            }
                            try {
                                byte[] data = ImageLoader.fetchWithRedirects(url, req);
                                b = ImageLoader.decodeSampledBitmap(data);
                                // Only bytes that decode are written to disk; a failed fetch or
                                // decode moves on to the next url.
                                if (b != null) {
                                    loader.writeCacheFile(target, data);
                                    break;
                                }
                            } catch (Exception exception) {
                            }
                        }
                    }
                    // After shutdown a bitmap is still dispatched but is not cached.
                    if (b != null && !loader.shutdown) {
                        loader.memoryCache.put(req.key, b);
                    }
                    // The result is posted even when every url failed, in which case b is null.
                    loader.mainHandler.post(new DispatchTask(loader, req, b, 1));
                    return;
                }
            default:
                {
                    cache.submit(request);
                    return;
                }
        }
    }
}
