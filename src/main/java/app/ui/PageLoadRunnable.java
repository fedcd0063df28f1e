/*
 * Runnable whose mode selects one step of a loading flow in MainActivity. Mode 0 runs off the UI
 * thread, loads details for a channel and posts either a default-mode instance with the result or
 * an IndexedActionRunnable on failure. The UI-thread modes apply their result only while the
 * activity is not destroyed and the request id still matches the activity's current token, so
 * results of older requests are silently dropped.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelnemex.pro.MainActivity;

public final class PageLoadRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final int requestId;
    public final Object first;
    public final Object second;

    public PageLoadRunnable(MainActivity activity, XtreamClient source, Channel item, int requestId) {
        mode = 0;
        this.activity = activity;
        this.first = source;
        this.second = item;
        this.requestId = requestId;
    }

    /**
     * Parameter order puts second before first. For mode 2, first is the XtreamClient and second
     * the Catalog; for the default mode, first is the VodInfo and second the Channel.
     */
    public PageLoadRunnable(MainActivity activity, int requestId, Object second, Object first, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
        this.second = second;
        this.first = first;
    }

    /**
     * Fixed to mode 1 for the failure path; first is the spinner to hide and second the button
     * whose text turns into a retry prompt.
     */
    public PageLoadRunnable(MainActivity activity, int requestId, ProgressBar first, Button second) {
        mode = 1;
        this.activity = activity;
        this.requestId = requestId;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        // 0 loads details off the UI thread, 1 shows a load failure, 2 applies a loaded catalog, others show details.
        switch (mode) {
            case 0: {
                XtreamClient source = (XtreamClient) first;
                Channel item = (Channel) second;
                try {
                    VodInfo result = source.loadDetails(item);
                    // The Channel goes in second and the VodInfo result in first, matching the
                    // casts in the default branch.
                    activity.runOnUiThread(new PageLoadRunnable(activity, requestId, item, result, 3));
                } catch (Exception e) {
                    activity.runOnUiThread(new IndexedActionRunnable(activity, requestId, item, 3));
                }
                return;
            }
            case 1: {
                // loadingBusy is cleared only for the current request, so a stale failure never
                // resets the busy state of a newer load.
                if (!activity.destroyed && requestId == activity.sessionToken) {
                    activity.loadingBusy = false;
                    activity.dismissLoading();
                    ((ProgressBar) first).setVisibility(View.GONE);
                    ((Button) second).setText("تعذر التحميل · اضغط لإعادة المحاولة");
                }
                return;
            }
            case 2: {
            if (!activity.destroyed && requestId == activity.sessionToken) {
                activity.loadingBusy = false;
                activity.section = (Catalog) second;
                // The catalog is stored in sessionCache under the client's slot before the lists
                // are refreshed.
                activity.sessionCache.put((String) ((XtreamClient) first).slot, activity.section);
                activity.categoryAdapter.notifyDataSetChanged();
                // The status line counts the loaded channels; filterChannels(null, true) then
                // refreshes the list, selection resets to the first category and focus moves to
                // the channel list.
                activity.statusText.setText("تم تحميل " + activity.section.channels.size() + " عنصر · OK للتشغيل من أول ضغطة");
                activity.filterChannels(null, true);
                activity.categoryList.setSelection(0);
                activity.channelList.requestFocusFromTouch();
            }
                return;
            }
            default: {
                Channel item = (Channel) second;
                // This checks detailsToken, not sessionToken, so a newer details request
                // makes this result obsolete.
                if (!activity.destroyed && requestId == activity.detailsToken) {
                    activity.loadingBusy = false;
                    activity.dismissLoading();
                    activity.showDetails(item, (VodInfo) first);
                }
            }
        }
    }
}
