/*
 * Requests the programme listings for one stream through the get_simple_data_table call. When
 * archiveOnly is set, it keeps only entries flagged as archived. It builds an index-aligned label
 * for each kept entry, then posts the entries and labels to a ShowOptionsTask through api.runOnUi.
 */
package app.ui;

import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EpgLoadTask implements ThrowingRunnable {

    public final PlaybackController api;
    public final Channel stream;
    public final boolean archiveOnly;

    public EpgLoadTask(PlaybackController api, Channel stream, boolean archiveOnly) {
        this.api = api;
        this.stream = stream;
        this.archiveOnly = archiveOnly;
    }

    @Override public final void run() throws IOException, JSONException {
        String url = Uri.parse(api.model.buildApiUrl("get_simple_data_table")).buildUpon()
                .appendQueryParameter("stream_id", stream.id).build().toString();
        // If epg_listings is missing, both lists stay empty, and ShowOptionsTask still runs.
        JSONArray list = new JSONObject(XtreamClient.httpGet(url)).optJSONArray("epg_listings");
        ArrayList<JSONObject> shown = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        if (list != null) {
            for (int index = 0; index < list.length(); index++) {
                JSONObject item = list.getJSONObject(index);
                // With archiveOnly set, an entry without has_archive reads as 0 and is dropped.
                if (!archiveOnly || item.optInt("has_archive") != 0) {
                    shown.add(item);
                    // Each label is the start value, a separator and the Base64-decoded title.
                    // shown and labels grow together, so index i matches in both.
                    labels.add(item.optString("start") + "  ·  " + PlaybackController.decodeBase64(item.optString("title")));
                }
            }
        }
        api.runOnUi(new ShowOptionsTask(api, labels, stream, shown, archiveOnly));
    }
}
