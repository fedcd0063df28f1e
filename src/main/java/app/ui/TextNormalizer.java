package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import app.prefs.PreferenceStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers: digit normalisation for locale-formatted dates and clocks, the list of saved
 * subscriptions shown by the account picker, and the player view's full-screen settings.
 */
public final class TextNormalizer {

    /**
     * Key (and prefs file) of the saved subscriptions. It is not the "session" file, so the list
     * survives logout and the account picker can still offer the saved accounts.
     */
    public static final String SESSIONS_KEY = "saved_sessions";

    private TextNormalizer() {}

    /**
     * Replaces Arabic-Indic (U+0660..U+0669) and extended Arabic-Indic (U+06F0..U+06F9) digits
     * with ASCII digits; everything else is kept. Applying it twice gives the same text.
     */
    public static String normalize(CharSequence text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            } else if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + (c - '\u06F0'));
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Saved subscriptions {server, user, password, name}, newest first. Entries that are not
     * objects with a server and a user are skipped; a missing or unreadable list gives [].
     */
    public static JSONArray loadSessions(Context context) {
        JSONArray result = new JSONArray();
        try {
            JSONArray stored = new JSONArray(PreferenceStore.getString(context, SESSIONS_KEY));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject entry = stored.optJSONObject(i);
                if (entry != null && !entry.optString("server").isEmpty() && !entry.optString("user").isEmpty()) {
                    result.put(entry);
                }
            }
        } catch (JSONException e) {
            // nothing saved yet
        }
        return result;
    }

    /** Puts the session JSON first and drops older entries with the same server and user. */
    public static void addSession(Context context, String sessionJson) throws JSONException {
        JSONObject session = new JSONObject(sessionJson);
        String key = subscriptionKey(session);
        JSONArray saved = loadSessions(context);
        JSONArray updated = new JSONArray().put(session);
        for (int i = 0; i < saved.length(); i++) {
            JSONObject entry = saved.getJSONObject(i);
            if (!subscriptionKey(entry).equals(key)) {
                updated.put(entry);
            }
        }
        PreferenceStore.putString(context, SESSIONS_KEY, updated.toString());
    }

    /** server + "\n" + user: the same text MainActivity.accountPrefsName and XtreamClient.cacheFile hash. */
    public static String subscriptionKey(JSONObject session) {
        return session.optString("server") + "\n" + session.optString("user");
    }

    /**
     * Removes the subscription from the saved list and deletes what the device keeps for it: its
     * favourites/history prefs ("personal-" + hash, as accountPrefsName) and its cached lists
     * ("catalog-" + hash [+ "-vod"/"-series"] + ".json", as XtreamClient.cacheFile).
     */
    public static void deleteSubscription(Context context, String key) throws Exception {
        JSONArray saved = loadSessions(context);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < saved.length(); i++) {
            JSONObject entry = saved.getJSONObject(i);
            if (!subscriptionKey(entry).equals(key)) {
                kept.put(entry);
            }
        }
        PreferenceStore.putString(context, SESSIONS_KEY, kept.toString());

        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format(Locale.ROOT, "%02x", b));
        }
        context.getSharedPreferences("personal-" + hex, Context.MODE_PRIVATE).edit().clear().apply();
        for (String suffix : new String[]{"", "-vod", "-series"}) {
            new File(context.getFilesDir(), "catalog-" + hex + suffix + ".json").delete();
        }
    }

    /**
     * Settings of the player view that depend on full screen. The callers move and size the view
     * themselves. In full screen the "fill" choice of the settings (display/fill, written with
     * display/fill_mode) fills the frame; the small player always fits the picture.
     */
    public static void applyFullscreen(Activity activity, View playerView, boolean fullscreen) {
        if (playerView instanceof PlayerView) {
            boolean fill = fullscreen
                    && activity.getSharedPreferences("display", Context.MODE_PRIVATE).getBoolean("fill", false);
            ((PlayerView) playerView).setResizeMode(fill
                    ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM : AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
        if (fullscreen) {
            // The immersive flags the activity sets in onCreate, applied again in case the system
            // bars were shown meanwhile.
            activity.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
