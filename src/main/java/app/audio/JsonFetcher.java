package app.audio;

import app.ui.AppUpdater;
import app.ui.RemoteConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** GET of a small JSON document over HTTPS, for the update metadata. */
public final class JsonFetcher {

    private JsonFetcher() {}

    /**
     * Uses AppUpdater's connection (https only on every redirect hop, 200 required) and reads at
     * most 65536 bytes. Any failure throws.
     */
    public static JSONObject fetchJson(String url) throws IOException, JSONException {
        HttpURLConnection connection = AppUpdater.openUpdateConnection(url);
        try {
            return new JSONObject(new String(
                    RemoteConfig.readBytesLimited(connection.getInputStream(), 65536), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}
