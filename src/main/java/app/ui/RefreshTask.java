/*
 * Opens or reloads a catalog section for a URL. Kind 0 does nothing while loading; otherwise it
 * calls startLoad with its first flag true when the cache file is older than the refresh_hours
 * setting, else opens the section from sessionCache, or calls startLoad with the flags reversed
 * when nothing is cached. Any other kind always calls startLoad with the first flag true.
 */
package app.ui;

import android.content.SharedPreferences;

import com.pelnemex.pro.MainActivity;

public final class RefreshTask implements Runnable {

    public final MainActivity activity;

    public final String url;

    public final int kind;

    public RefreshTask(MainActivity activity, String url, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                if (!activity.loadingBusy) {
                    XtreamClient client = activity.sectionFor(url);
                    SharedPreferences prefs = activity.getSharedPreferences("display", 0);
                    int refreshHours = Integer.parseInt(prefs.getString("refresh_hours", "0"));
                    // A setting of 0 turns the age check off; e.g. 6 hours triggers once the file
                    // is over 21,600,000 ms old, and a missing file reports 0, so it counts as
                    // stale.
                    boolean refresh = refreshHours > 0 && System.currentTimeMillis() - client.cacheFile().lastModified() > refreshHours * 3600000L;
                    if (refresh) {
                        activity.startLoad(url, true, false);
                        break;
                    } else {
                        Catalog catalog = (Catalog) activity.sessionCache.get(url);
                        if (catalog != null) {
                            activity.openSection(url, catalog);
                        } else {
                            activity.startLoad(url, false, true);
                        }
                    }
                }
                break;
            default: {
                activity.startLoad(url, true, false);
                break;
            }
        }
    }
}
