package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The main content search, run off the UI thread under runWithProgress. It looks through the live,
 * vod and series catalogs (the cached copy when there is one, else a fresh download, as
 * ChannelLoader does), collects at most 200 items whose name contains the query, and posts them
 * to the results page (DispatchTask kind 4). The query arrives trimmed and lower-cased.
 */
public final class SearchTask implements ThrowingRunnable {
    public static final String[] SLOTS = {"live", "vod", "series"};
    public static final int MAX_RESULTS = 200;

    public final PlaybackController manager;
    public final String query;
    public final int kind;

    public SearchTask(PlaybackController manager, String query, int kind) {
        this.manager = manager;
        this.query = query;
        this.kind = kind;
    }

    @Override
    public void run() throws Exception {
        ArrayList<Channel> results = new ArrayList<>();
        // Every result's type maps to the catalog it came from, so a click can open that section.
        HashMap<String, Catalog> catalogs = new HashMap<>();
        for (String slot : SLOTS) {
            if (results.size() >= MAX_RESULTS) break;
            XtreamClient service = new XtreamClient(manager.activity, (String) manager.model.baseUrl,
                    (String) manager.model.extra, (String) manager.model.password);
            service.slot = slot;
            Catalog cached = service.readCachedCatalog();
            Catalog catalog = cached == null ? service.fetchCatalog() : cached;
            catalogs.put(slot, catalog);
            for (Channel item : catalog.channels) {
                if (results.size() >= MAX_RESULTS) break;
                if (item.name.toLowerCase(Locale.ROOT).contains(query)) {
                    results.add(item);
                    if (!catalogs.containsKey(item.type)) catalogs.put(item.type, catalog);
                }
            }
        }
        manager.runOnUi(new DispatchTask(manager, results, catalogs, 4));
    }
}
