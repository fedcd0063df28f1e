/*
 * Runs one of three button updates on a MainActivity, chosen by mode. Mode 0 focuses the button on
 * the home screen, mode 1 shows the stored URL's host, and any other value checks the stored URL
 * and hands the result to the UI thread.
 */
package app.ui;

import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.pelnemex.pro.MainActivity;

import data.UrlStore;

public final class UiTask implements Runnable {

    public final int mode;
    public final MainActivity activity;
    public final Button button;

    public UiTask(MainActivity activity, Button button, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Focus is requested only when screenName is exactly home; on other screens, focus
                // stays where it is.
                if (activity.screenName.equals("home")) {
                    button.requestFocus();
                }
                break;
            }
            case 1: {
                String raw = UrlStore.getUrl(activity);
                // An empty stored string hides the button and clears its text. Otherwise the host
                // is shown and the full string becomes the content description.
                Uri uri = raw.isEmpty() ? null : Uri.parse(raw);
                button.setText(uri == null ? "" : uri.getHost());
                button.setContentDescription(raw);
                button.setVisibility(raw.isEmpty() ? View.GONE : View.VISIBLE);
                break;
            }
            default: {
                // Stays false if check throws, so any exception counts as a failed check instead
                // of escaping the runnable.
                boolean managed = false;
                try {
                    UrlStore.check(activity);
                    managed = true;
                } catch (Exception ignored) {
                }
                // Reports the result back on the UI thread.
                activity.runOnUiThread(new BackgroundAction(activity, button, managed, 3));
                break;
            }
        }
    }
}
