/*
 * Finishes a content refresh on the UI side, but only if the activity is alive and the request
 * still matches the current session. It then stores the loaded catalog under its section tag,
 * clears the loading state and puts the last-updated text on the button. Finally it either opens
 * the section or focuses that section's home tile and shows a toast.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelnemex.pro.MainActivity;

public final class ContentUpdater implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final String tag;
    public final Catalog result;
    public final ProgressBar progressBar;
    public final Button button;
    public final XtreamClient config;
    public final boolean openDirectly;

    public ContentUpdater(MainActivity activity, int requestId, String tag, Catalog result, ProgressBar progressBar, Button button, XtreamClient config, boolean openDirectly) {
        this.activity = activity;
        this.requestId = requestId;
        this.tag = tag;
        this.result = result;
        this.progressBar = progressBar;
        this.button = button;
        this.config = config;
        this.openDirectly = openDirectly;
    }

    @Override public final void run() {
        var activity = this.activity;
        // A destroyed activity, or a request whose id no longer matches sessionToken, drops the
        // result without touching the cache or any view.
        if (activity.destroyed || this.requestId != activity.sessionToken) return;
        activity.loadingBusy = false;
        activity.dismissLoading();
        activity.sessionCache.put(this.tag, this.result);
        progressBar.setVisibility(View.GONE);
        String status = activity.lastUpdatedText(config);
        button.setText(status);
        if (openDirectly) { activity.openSection(tag, result); return; }
        View target = activity.rootView.findViewWithTag("home-section-" + tag);
        if (target != null) target.requestFocus();
        android.widget.Toast.makeText(activity, "تم تحديث المحتوى، اضغط على القسم لفتحه", android.widget.Toast.LENGTH_SHORT).show();
    }

}
