package app.prefs;

import android.content.Context;

/**
 * The app's small string store for "session" and "subscription_summary". Each key lives in the
 * SharedPreferences file of the same name, so the "session" value is in the file "session" that
 * logout (and a failed save in ConnectTask) clears.
 */
public final class PreferenceStore {

    private PreferenceStore() {}

    /** Returns the stored text, or "" when nothing is stored under the key. */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Writes synchronously; a failed write throws, so callers such as ConnectTask can report that
     * the data could not be saved.
     */
    public static void putString(Context context, String key, String value) {
        if (!context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, value).commit()) {
            throw new IllegalStateException("Unable to save " + key);
        }
    }
}
