/*
 * Holds one image load's state: a weakly held target view, a key, candidate URLs, a cancel flag
 * and the running task's Future.
 */
package app.ui;

import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Future;

public final class ImageRequest {
    public final WeakReference<ImageView> viewRef;

    public final String key;

    public final ArrayList<String> urls;

    /**
     * volatile, so a cancel set on one thread is seen by other threads.
     */
    public volatile boolean cancelled;

    public Future<?> future;

    public ImageRequest(ImageView view, String key, ArrayList<String> urls) {
        this.viewRef = new WeakReference<>(view);
        this.key = key;
        this.urls = urls;
    }
}
