/*
 * Runs one main-screen action on the activity, chosen by an integer code: guide, opening a link,
 * update check, remote config, downloads list, category column toggle, category move, favorite
 * toggle, home, account reload, and by default hiding the player overlay. Most branches call
 * straight into the activity and touch views directly, while code 3 fetches config and posts both
 * its result and its error back through runOnUiThread.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import app.audio.DispatchTask;
import app.audio.DrawableHelper;

import com.pelnemex.pro.MainActivity;

import java.util.Set;

import org.json.JSONObject;

public final class MainActionRunnable implements Runnable {

    public final MainActivity activity;

    public final int action;

    public MainActionRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                mainActivity.prefetcher.showGuide(true);
                return;
            case 1: {
                // Falls back to a long toast when no installed app handles the VIEW intent.
                Uri uri = Uri.parse(DrawableHelper.linkUrl(mainActivity));
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                try {
                    mainActivity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mainActivity, "لا يوجد تطبيق مناسب لفتح الرابط على هذا الجهاز", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            case 2:
                mainActivity.appUpdater.checkForUpdates(true);
                return;
            case 3: {
                try {
                    // Any failure, network or parsing, runs action 5 of MainActivityAction on the
                    // UI thread instead of propagating.
                    JSONObject info = RemoteConfig.fetchConfig(mainActivity);
                    mainActivity.runOnUiThread(new DispatchTask(mainActivity, info, 9));
                    break;
                } catch (Exception e2) {
                    mainActivity.runOnUiThread(new MainActivityAction(mainActivity, 5));
                    break;
                }
            }
            case 4:
                mainActivity.prefetcher.showDownloads();
                return;
            case 5:
                // In inline-list mode this action restores the channel list instead of toggling
                // categories.
                if (mainActivity.inlineList) {
                    mainActivity.restoreChannelList();
                    return;
                }
                // Toggle the category column and fit the grid columns to the remaining width
                boolean showCategories = mainActivity.categoryColumn.getVisibility() != View.VISIBLE;
                mainActivity.categoryColumn.setVisibility(showCategories ? View.VISIBLE : View.GONE);
                GridView gridView = (GridView) mainActivity.channelList;
                // Width in dp, times 0.76 when categories show, divided by 130 dp per cell,
                // clamped to 2..5 or 2..7. E.g. 960 dp with categories gives 960*0.76/130 = 5.6,
                // floored to 5; hidden gives 960/130 = 7.38, floored to 7.
                gridView.setNumColumns(Math.max(2, Math.min(showCategories ? 5 : 7, (int) (((int) (mainActivity.getResources().getDisplayMetrics().widthPixels / mainActivity.getResources().getDisplayMetrics().density)) * (showCategories ? 0.76f : 1.0f) / 130.0f))));
                return;
            case 6: {
                mainActivity.moveCategory(1);
                return;
            }
            case 7:
                Set set = mainActivity.favorites;
                Channel item = mainActivity.currentItem;
                if (item != null) {
                    // Set.add returns false when the key is already present, so one call both adds
                    // a new favorite and detects an existing one, which is then removed.
                    if (!set.add(MainActivity.itemKey(item))) {
                        set.remove(MainActivity.itemKey(mainActivity.currentItem));
                    }
                    mainActivity.saveFavoritesHistory();
                    mainActivity.favoriteButton.setText(set.contains(MainActivity.itemKey(mainActivity.currentItem)) ? "★ إزالة من المفضلة" : "☆ إضافة للمفضلة");
                    mainActivity.channelAdapter.notifyDataSetChanged();
                    mainActivity.categoryAdapter.notifyDataSetChanged();
                    // While the @fav category is shown, re-filters so a removed channel leaves the
                    // grid at once.
                    if (mainActivity.selectedCategory.equals("@fav")) {
                        mainActivity.filterChannels(null, false);
                        return;
                    }
                    return;
                }
                return;
            case 8: {
                mainActivity.showHome();
                return;
            }
            case 9:
                // loadingBusy is set before the async load starts, so a second press during
                // loading does nothing; with no account nothing happens either.
                if (!mainActivity.loadingBusy) {
                    XtreamClient xtreamClient = mainActivity.account;
                    if (xtreamClient != null) {
                        mainActivity.loadingBusy = true;
                        int token = mainActivity.sessionToken + 1;
                        mainActivity.sessionToken = token;
                        mainActivity.statusText.setText(MainActivity.updatingLabel((String) xtreamClient.slot));
                        mainActivity.ioExecutor.execute(new IndexedActionRunnable(mainActivity, xtreamClient, token, 1));
                        return;
                    }
                    return;
                }
                return;
            default:
                // Hides the overlay only while the player is active and the overlay view exists.
                if (mainActivity.playerActive && mainActivity.overlayTop != null) {
                    mainActivity.setOverlayVisible(false);
                }
                return;
        }
    }
}
