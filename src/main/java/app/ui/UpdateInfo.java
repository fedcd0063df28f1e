/*
 * Parses and validates an update manifest. Missing or mistyped required keys throw JSONException,
 * and out-of-range values throw IOException, so no instance is built from bad data.
 */
package app.ui;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateInfo {
    public final long versionCode, size;
    public final int minSdk;
    public final String versionName, apkUrl, sha256, notes;

    public UpdateInfo(JSONObject o) throws IOException, JSONException {
        versionCode = o.getLong("versionCode");
        size = o.getLong("size");
        minSdk = o.getInt("minSdk");
        versionName = o.getString("versionName");
        apkUrl = AppUpdater.normalizeUrl(o.getString("apkUrl"));
        // Lower-casing first lets upper-case hex from the manifest pass the 64-character hex check
        // below.
        sha256 = o.getString("sha256").toLowerCase(Locale.ROOT);
        notes = o.optString("notes", "");
        // Limits: size from 1 byte to 300 MiB (314572800 bytes), minSdk at least 23, versionName
        // 1–80 characters, notes at most 4000.
        if (versionCode <= 0 || size <= 0 || size > 300L * 1024L * 1024L
                || minSdk < 23 || !sha256.matches("[0-9a-f]{64}")
                || versionName.isEmpty() || versionName.length() > 80 || notes.length() > 4000) {
            throw new IOException("بيانات التحديث غير صالحة");
        }
    }
}
