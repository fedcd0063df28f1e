/*
 * Holds the state of one connection speed test: its dialog, a cancel flag and the current
 * connection, which the cancel button reads from another thread. openConnection2 creates the probe
 * request and publishes it in connection before configuring it, so a cancel can already reach it.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SpeedTester {

    public final Activity activity;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public final AtomicBoolean cancelled = new AtomicBoolean();

    public AlertDialog dialog;

    public volatile HttpURLConnection connection;

    public SpeedTester(Activity activity) {
        this.activity = activity;
    }

    public final HttpURLConnection openConnection2() throws IOException {
        // The timestamp keeps each probe request uncached
        URL url = new URL("https://files.example/releases/app.apk?speed=" + System.nanoTime());
        HttpURLConnection c = (HttpURLConnection)url.openConnection();
        connection = c;
        c.setConnectTimeout(5000);
        c.setReadTimeout(3000);
        c.setUseCaches(false);
        // identity asks for uncompressed bytes, so the amount read matches the amount transferred.
        c.setRequestProperty("Accept-Encoding", "identity");
        return c;
    }
}
