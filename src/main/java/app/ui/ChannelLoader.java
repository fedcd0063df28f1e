/*
 * Holds two unrelated jobs, each valid only on an instance built by its matching constructor,
 * because run() and c() cast the shared fields. run() loads the live catalog for a playback
 * controller, preferring a cached copy, filters it and posts the result to the UI as a
 * TaskRunnable. c() builds one w0.g_2 entry per track of a group for the given renderer and
 * returns the collected list.
 */
package app.ui;

import java.util.ArrayList;

import org.json.JSONException;

public final class ChannelLoader implements ThrowingRunnable, w0.m_2 {
    public final Object source;
    public final boolean onlyAvailable;
    public final Object name;
    public final Object extra;

    public ChannelLoader(PlaybackController source, boolean onlyAvailable, String name, SelectionCallback extra) {
        this.source = source;
        this.onlyAvailable = onlyAvailable;
        this.name = name;
        this.extra = extra;
    }

    /**
     * Reuses the fields: name holds parameters, onlyAvailable holds ignoreUnsupportedTracks and
     * extra holds maxVideoSizes.
     */
    public ChannelLoader(w0.p_2 source, w0.k_2 parameters,
                  boolean ignoreUnsupportedTracks, int[] maxVideoSizes) {
        this.source = source;
        this.name = parameters;
        this.onlyAvailable = ignoreUnsupportedTracks;
        this.extra = maxVideoSizes;
    }

    @Override
    public v2.w0_2 c(int rendererIndex, z.u0_2 group, int[] supportedTrackFormatSupport) {
        w0.p_2 source = (w0.p_2) this.source;
        w0.k_2 parameters = (w0.k_2) this.name;
        int[] maxVideoSizes = (int[]) this.extra;
        w0.d_2 trackScores = new w0.d_2(source, parameters);
        // maxVideoSizes needs an entry for every rendererIndex passed in, and
        // supportedTrackFormatSupport one per track index below group.a.
        int maxVideoSize = maxVideoSizes[rendererIndex];
        v2.d0_2 selectedTrackIndices = v2.g0_2.i();
        for (int trackIndex = 0; trackIndex < group.a; trackIndex++) {
            selectedTrackIndices.b(
                    new w0.g_2(
                            rendererIndex,
                            group,
                            trackIndex,
                            parameters,
                            supportedTrackFormatSupport[trackIndex],
                            onlyAvailable,
                            trackScores,
                            maxVideoSize));
        }
        return selectedTrackIndices.f();
    }

    @Override
    public void run() throws JSONException {
        PlaybackController manager = (PlaybackController) source;
        String category = (String) name;
        SelectionCallback callback = (SelectionCallback) extra;
        XtreamClient service = new XtreamClient(manager.activity, (String) manager.model.baseUrl,
                (String) manager.model.extra, (String) manager.model.password);
        service.slot = "live";
        Catalog cached = service.readCachedCatalog();
        // A cached catalog is used as is; only a null cache leads to fetchCatalog. A JSONException
        // raised here is not caught and leaves run().
        Catalog catalog = cached == null ? service.fetchCatalog() : cached;
        ArrayList<Channel> matches = new ArrayList<>();
        for (Channel channel : catalog.channels) {
            // When onlyAvailable is set, only channels with an archive (catch-up) are kept.
            if (onlyAvailable && !channel.hasArchive) continue;
            matches.add(channel);
        }
        // category plays no part in the filtering; it travels with the matches and callback to the
        // TaskRunnable run on the UI thread.
        manager.runOnUi(new TaskRunnable(manager, matches, category, callback, 0));
    }
}
