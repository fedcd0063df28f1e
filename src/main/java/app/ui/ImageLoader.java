/*
 * Loads artwork into ImageViews through a three-thread pool, with a memory cache keyed by the base
 * URL plus the image URL and a disk cache in the "artwork" cache directory kept at or below 32 MB.
 * load runs on the view's thread. It resolves the raw URL into an ordered list of candidate URLs,
 * records one ImageRequest per view, cancels that view's earlier request, and either shows a
 * cached bitmap or hands the request to submit. fetchWithRedirects and readStream download one
 * candidate, checking each redirect hop and limiting size and cancellation, and
 * decodeSampledBitmap shrinks the result. The shutdown flag stops new loads and submissions.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.sorting.FileOrDecoderComparator;

import com.pelnemex.pro.MainActivity;
import com.pelnemex.pro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public final class ImageLoader {
    /**
     * AbortPolicy makes a full queue of 96 throw RejectedExecutionException, which submit catches
     * and retries later instead of blocking.
     */
    public final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(3, 3, 30L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(96), new ThreadPoolExecutor.AbortPolicy());

    public final BitmapLruCache memoryCache = new BitmapLruCache(8 * 1024 * 1024);

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Weak keys let a discarded view leave the map. Each value is the view's latest request, used
     * to skip repeats and cancel superseded loads.
     */
    public final WeakHashMap<ImageView, ImageRequest> requestsByView = new WeakHashMap<>();

    public final File cacheDir;

    /**
     * Bundled server base URLs, used as extra hosts for artwork-cdn.example images.
     */
    public final ArrayList<String> servers = new ArrayList<>();

    /**
     * Serializes cache writes from the pool threads, so the temp-file write and the trimming never
     * interleave.
     */
    public final Object lock = new Object();

    /**
     * Part of every cache key, so changing it makes each view's next load differ from its last one
     * and fetch again.
     */
    public String baseUrl = "";

    public volatile boolean shutdown;

    public ImageLoader(MainActivity activity) {
        cacheDir = new File(activity.getCacheDir(), "artwork");
        // A missing or malformed servers.json is ignored; servers stays empty, or keeps the
        // entries read before a bad one.
        try (InputStream input = activity.getAssets().open("servers.json");
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] chunk = new byte[1024];
                int count;
                while ((count = input.read(chunk)) != -1) {
                    output.write(chunk, 0, count);
                }
                JSONArray array = new JSONArray(output.toString("UTF-8"));
                for (int index = 0; index < array.length(); index++) {
                    servers.add(array.getString(index));
                }
        } catch (Exception ignored) {
        }
    }

    public void load(ImageView view, String rawUrl) {
        if (shutdown) {
            return;
        }
        // A null or blank URL gets no candidates, so the view keeps the placeholder.
        String imageUrl = rawUrl == null ? "" : rawUrl.trim();
        String key = baseUrl + "\n" + imageUrl;
        ImageRequest active = requestsByView.get(view);
        // The same key is already active for this view, so a rebind does not reset the image.
        if (active != null && active.key.equals(key) && !active.cancelled) {
            return;
        }
        if (active != null) {
            // Marking the request cancelled makes readStream stop at its next chunk; cancel(true)
            // also interrupts the worker.
            active.cancelled = true;
            if (active.future != null) {
                active.future.cancel(true);
            }
        }
        view.setTag(key);
        view.setImageResource(R.drawable.home_logo);
        ArrayList<String> urls = new ArrayList<>();
        if (!imageUrl.isEmpty()) {
            LinkedHashSet<String> candidates = new LinkedHashSet<>();
            boolean allowed = true;
            try {
                URL url;
                if (imageUrl.startsWith("//")) {
                    url = new URL("https:".concat(imageUrl));
                } else {
                    URL base = baseUrl.isEmpty() ? null : new URL(baseUrl.concat("/"));
                    url = new URL(base, imageUrl);
                }
                // Any scheme other than http or https, or user info in the URL, rejects the image
                // entirely.
                if (!Arrays.asList("http", "https").contains(url.getProtocol())
                        || url.getUserInfo() != null) {
                    allowed = false;
                } else if ("artwork-cdn.example".equalsIgnoreCase(url.getHost())
                        && url.getPath().startsWith("/images/") && url.getQuery() == null) {
                    // Images of this host are also tried on the current server and the bundled servers
                    if (!baseUrl.isEmpty()) {
                        // Candidate order is current server, original URL, then each bundled
                        // server, all with the same path; the LinkedHashSet drops repeats but
                        // keeps first positions.
                        candidates.add(new URL(new URL(baseUrl), url.getPath()).toString());
                    }
                    candidates.add(url.toString());
                    for (String server : servers) {
                        candidates.add(new URL(new URL(server), url.getPath()).toString());
                    }
                } else {
                    candidates.add(url.toString());
                }
            } catch (Exception ignored) {
            }
            // If an exception stopped the list midway, the candidates gathered so far are still
            // used.
            if (allowed) {
                urls = new ArrayList<>(candidates);
            }
        }
        ImageRequest request = new ImageRequest(view, key, urls);
        requestsByView.put(view, request);
        // A memory hit is shown at once without a download.
        Bitmap cached = (Bitmap) memoryCache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
        } else if (!request.urls.isEmpty()) {
            submit(request);
        }
    }

    public void submit(ImageRequest request) {
        // Skips requests that were superseded or whose view was collected.
        if (shutdown || request.cancelled || request.viewRef.get() == null) {
            return;
        }
        // purge drops cancelled tasks from the queue, freeing slots before the new submission.
        executor.purge();
        try {
            request.future = executor.submit(new ImageLoadTask(this, request, 0));
        } catch (RejectedExecutionException ignored) {
            // Queue is full: retry shortly
            if (!shutdown) {
                // Retried after 250 ms on the main thread through the kind 1 task.
                mainHandler.postDelayed(new ImageLoadTask(this, request, 1), 250L);
            }
        }
    }

    public void writeCacheFile(File file, byte[] bytes) {
        synchronized (lock) {
            try {
                // If the directory cannot be created, nothing is cached and no error is raised.
                if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                    return;
                }
                // Bytes go to a temporary file first, so only a fully written file is ever renamed
                // to the cache name.
                File temp = File.createTempFile("art-", ".tmp", cacheDir);
                try (FileOutputStream output = new FileOutputStream(temp)) {
                    output.write(bytes);
                } catch (Throwable error) {
                    temp.delete();
                    throw error;
                }
                if (temp.renameTo(file)) {
                    temp.delete();
                    File[] existing = cacheDir.listFiles();
                    if (existing == null) {
                        return;
                    }
                    // Oldest first, so the loop deletes old files until the total fits. For
                    // example, 33 MB with a 2 MB oldest file stops after one deletion, at 31 MB.
                    Arrays.sort(existing, new FileOrDecoderComparator(1));
                    long total = 0;
                    for (File current : existing) {
                        total += current.length();
                    }
                    // Keep the disk cache at or below 32 MB
                    for (File current : existing) {
                        if (total <= 32 * 1024 * 1024L) {
                            break;
                        }
                        long length = current.length();
                        // The total is reduced only when the delete succeeds, so it keeps matching
                        // what is on disk.
                        if (current.delete()) {
                            total -= length;
                        }
                    }
                } else {
                    temp.delete();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public static Bitmap decodeSampledBitmap(byte[] bytes) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding bounds only reads the size without allocating pixels; bytes that are not an
        // image leave the size at -1 and give null.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side is at most 400. For 1920x1080 the steps
        // are 1920, 960, 480 and 240, so inSampleSize is 8 and the bitmap is about 240x135.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 400) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static byte[] fetchWithRedirects(String rawUrl, ImageRequest request)
            throws IOException {
        URL current = new URL(rawUrl);
        // Six connections at most, so five redirects can be followed before a final 200; a sixth
        // redirect ends the loop with an exception.
        for (int redirect = 0; redirect < 6; redirect++) {
            HttpURLConnection connection = (HttpURLConnection) current.openConnection();
            try {
                connection.setConnectTimeout(6000);
                connection.setReadTimeout(8000);
                // Redirects are followed by hand so that every hop passes the checks below.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestProperty("User-Agent", "SHARK-TV-PRO/0.8.1");
                connection.setRequestProperty("Accept", "image/*");
                int code = connection.getResponseCode();
                if (code >= 300 && code < 400) {
                    String next = connection.getHeaderField("Location");
                    if (next == null) {
                        throw new IOException("Missing redirect");
                    }
                    // Location may be relative and is resolved against the current hop.
                    URL candidate = new URL(current, next);
                    // No credentials, no other schemes and no downgrade from https to http
                    if (!Arrays.asList("http", "https").contains(candidate.getProtocol())
                            || candidate.getUserInfo() != null
                            || (current.getProtocol().equals("https")
                            && candidate.getProtocol().equals("http"))) {
                        throw new IOException("Invalid redirect");
                    }
                    current = candidate;
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Image unavailable");
                }
                return readStream(connection.getInputStream(), request);
            } finally {
                connection.disconnect();
            }
        }
        throw new IOException("Too many redirects");
    }

    public static byte[] readStream(InputStream input, ImageRequest request)
            throws IOException {
        try (InputStream source = input; ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] chunk = new byte[8192];
            int count;
            while ((count = source.read(chunk)) != -1) {
                // Cancellation is seen between chunks only; a blocked read is bounded by the 8 s
                // read timeout.
                if (request.cancelled || Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException();
                }
                output.write(chunk, 0, count);
                // Stops once more than 4 MB (4,194,304 bytes) has been read, before the whole body
                // is held in memory.
                if (output.size() > 4 * 1024 * 1024) {
                    throw new IOException("Image too large");
                }
            }
            return output.toByteArray();
        }
    }
}
