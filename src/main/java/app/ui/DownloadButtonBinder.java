/*
 * Binds a download button to one stream URL's entry in the system DownloadManager. The constructor
 * finds the download id, from preferences keyed by a hash of the URL or else by scanning
 * DownloadManager rows, then installs click and attach listeners, renders the label and starts
 * polling if the button is attached. refreshStatus re-reads status and byte counts for that id and
 * rebuilds the button text and accessibility description.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.pelnemex.pro.MainActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class DownloadButtonBinder {

    public final MainActivity activity;

    public final Button button;

    public final Channel item;

    public final String url;

    public final Runnable onDone;

    public final android.app.DownloadManager downloadManager;

    public final SharedPreferences prefs;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public final String key;

    /**
     * -1 means no known download; refreshStatus then leaves status at 0, which shows the idle
     * label.
     */
    public long downloadId = -1L;

    public int status;

    public long bytesSoFar;

    public long totalBytes;

    public final ScheduledRunnable poller = new ScheduledRunnable(0, this);

    public DownloadButtonBinder(MainActivity activity, Button button, XtreamClient xc, Channel item, Runnable onDone) {
        this.activity = activity;
        this.button = button;
        this.item = item;
        url = xc.preferredStreamUrl(item);
        this.onDone = onDone;
        downloadManager = (android.app.DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        prefs = activity.getSharedPreferences("media-downloads", 0);
        // Preference key is the hex SHA-256 of the download URL
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            java.lang.StringBuilder str = new java.lang.StringBuilder();
            for (byte b : bytes) {
                // Each byte becomes two lowercase hex digits, giving a 64-character key; Locale.US
                // keeps the digits ASCII.
                str.append(String.format(java.util.Locale.US, "%02x", b));
            }
            key = str.toString();
        } catch (Exception e2) {
            // Every Java platform must provide SHA-256, so a failure here is rethrown unchecked
            // rather than handled.
            throw new IllegalStateException(e2);
        }
        downloadId = prefs.getLong(key, -1L);
        // With no saved id, scans every DownloadManager row for the same URI and saves the first
        // match, so later bindings skip the scan.
        if (downloadId < 0L) {
            try (Cursor c = downloadManager.query(new android.app.DownloadManager.Query())) {
                while (c != null && c.moveToNext()) {
                    if (url.equals(c.getString(c.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_URI)))) {
                        downloadId = c.getLong(c.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_ID));
                        prefs.edit().putLong(key, downloadId).apply();
                        break;
                    }
                }
            }
        }
        button.setOnClickListener(new ActionClickListener(0, this));
        button.addOnAttachStateChangeListener(new AttachStateListener(this));
        refreshStatus();
        if (button.isAttachedToWindow()) {
            // The first refresh has already run, so polling resumes 1.5 s later; if the button is
            // not attached yet, the attach listener starts polling when it is.
            handler.postDelayed(poller, 1500);
        }
    }

    public final void refreshStatus() {
        // Reset first, so an id whose row has been removed shows the idle label instead of stale
        // values.
        status = 0;
        bytesSoFar = 0;
        totalBytes = 0;
        if (downloadId >= 0) {
            try (Cursor c = downloadManager.query(new android.app.DownloadManager.Query().setFilterById(downloadId))) {
                if (c != null && c.moveToFirst()) {
                    status = c.getInt(c.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_STATUS));
                    bytesSoFar = c.getLong(c.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    totalBytes = c.getLong(c.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                }
            }
        }
        String label;
        if (status == android.app.DownloadManager.STATUS_PENDING || status == android.app.DownloadManager.STATUS_PAUSED || status == android.app.DownloadManager.STATUS_RUNNING) {
            // Percent is floored and capped at 100, e.g. 3 of 8 MB gives 3*100/8 = 37%; an unknown
            // total of -1 or 0 shows an ellipsis instead.
            label = "جارٍ التحميل"
                + (totalBytes > 0 ? (" " + Math.min(100, bytesSoFar * 100 / totalBytes) + "%") : "…");
        }
        else if (status == android.app.DownloadManager.STATUS_SUCCESSFUL) label = "تم التحميل";
        else if (status == android.app.DownloadManager.STATUS_FAILED) label = "إعادة التحميل";
        else label = "Download";
        button.setText(label);
        // The description adds the item name and, only for pending, paused or running downloads, a
        // cancel hint for screen readers.
        button.setContentDescription(label + " · " + item.name
                + (status == android.app.DownloadManager.STATUS_PENDING
                        || status == android.app.DownloadManager.STATUS_PAUSED
                        || status == android.app.DownloadManager.STATUS_RUNNING
                        ? " · إلغاء التحميل"
                        : ""));
    }
}
