/*
 * Dialog click handler with two actions on a PlaybackController. Action 0 dismisses the dialog and
 * shows downloads. Any other action clears active and disconnects any open connection when active
 * is set, or otherwise runs a ChannelLoader under runWithProgress.
 */
package app.ui;

import android.content.DialogInterface;

import java.net.HttpURLConnection;

public final class RecordingToggleListener implements DialogInterface.OnClickListener {
    public final int action;
    public final PlaybackController host;

    public RecordingToggleListener(PlaybackController h, int arg) {
        action = arg;
        host = h;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        switch (action) {
            case 0 -> {
                // getClass only forces a null check on host.
                host.getClass();
                d.dismiss();
                host.showDownloads();
            }
            default -> {
                PlaybackController r = host;
                if (r.active) {
                    r.active = false;
                    HttpURLConnection c = r.connection;
                    if (c != null) c.disconnect();
                } else
                    r.runWithProgress(
                        "جارٍ تجهيز القنوات…",
                        new ChannelLoader(r, false, "اختر قناة للتسجيل", new AccountInfoTask(r)));
            }
        }
    }
}
