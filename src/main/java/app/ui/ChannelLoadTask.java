/*
 * Loads a catalog for an account and hands it to the UI thread. The cached catalog is tried first
 * unless useCacheOnly is set, and a fetch fills in on a miss. The result goes to a ContentUpdater;
 * if any step throws, a PageLoadRunnable is posted instead with the same position, progress bar
 * and button.
 */
package app.ui;

import android.widget.Button;
import android.widget.ProgressBar;

import com.pelnemex.pro.MainActivity;

public final class ChannelLoadTask implements Runnable {
    public final String url;
    public final MainActivity activity;
    public final boolean retryWithNewApi;
    public final int startPosition;
    public final XtreamClient account;
    public final boolean useCacheOnly;
    public final ProgressBar progressBar;
    public final Button button;

    public ChannelLoadTask(MainActivity activity, boolean useCacheOnly, XtreamClient account, boolean retryWithNewApi, int startPosition, String url, ProgressBar progressBar, Button button) {
        this.activity = activity;
        this.useCacheOnly = useCacheOnly;
        this.account = account;
        this.retryWithNewApi = retryWithNewApi;
        this.startPosition = startPosition;
        this.url = url;
        this.progressBar = progressBar;
        this.button = button;
    }

    @Override
    public final void run() {
        try {
            // With useCacheOnly true the cache is never read, so cat starts null and the catalog
            // is always fetched.
            Catalog cat = this.useCacheOnly ? null : this.account.readCachedCatalog();
            boolean freshLoad = cat == null;
            if (freshLoad) {
                cat = this.account.fetchCatalog();
            }
            // The retry flag only survives a cache hit. With retryWithNewApi true, a cached
            // catalog gives true and a fresh fetch gives false.
            boolean retry = this.retryWithNewApi && !freshLoad;
            this.activity.runOnUiThread(new ContentUpdater(this.activity, this.startPosition, this.url, cat, this.progressBar, this.button, this.account, retry));
            return;
        } catch (Exception e) {
        }

        // Any failure reports back to the page instead.
        this.activity.runOnUiThread(new PageLoadRunnable(this.activity, this.startPosition, this.progressBar, this.button));
    }
}
