/*
 * Runs one numbered MainActivity action as a Runnable, so it can be posted to the UI thread or an
 * executor while carrying only the activity and a code. Most codes forward to a single activity or
 * PlaybackController method. Others build dialogs, fetch the remote config and report the result,
 * dispatch a pending update or list recordings. Code 17 restores the screen a mini player was
 * opened from and can hand the mini player's player back to the main view. The default opens the
 * multi-screen view.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;

import app.audio.DispatchTask;

import com.pelnemex.pro.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

// Runs one MainActivity action, chosen by number.
public final class MainActivityAction implements Runnable {
    /**
     * Any value without its own case runs the default branch.
     */
    public final int action;
    public final MainActivity activity;

    public MainActivityAction(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
        case 0:
            activity.handleBack();
            return;
        case 1:
            activity.moveCategory(-1);
            return;
        case 2:
            // On the library screen, focus the first row of the channel list.
            if ("library".equals(activity.screenName)) {
                activity.channelList.requestFocusFromTouch();
                activity.channelList.setSelection(0);
            }
            return;
        case 3:
            // Put focus in channel list and select first channel.
            activity.channelList.requestFocusFromTouch();
            activity.channelList.setSelection(0);
            return;
        case 4:
            activity.prefetcher.showDownloads();
            return;
        case 5: {
            // Skipped once the activity is destroyed, because a dialog needs a live window.
            if (activity.destroyed) return;
            // Clears the loading indicator first; the dialog then offers saved data
            // (SettingsDialogListener code 4) or closing.
            activity.dismissLoading();
            DialogBuilder dialog = new DialogBuilder(activity);
            dialog.message = "تعذر الاتصال باللوحة.";
            dialog.addButton(DialogInterface.BUTTON_POSITIVE, "عرض المحفوظ", new SettingsDialogListener(activity, 4));
            dialog.addButton(DialogInterface.BUTTON_NEGATIVE, "إغلاق", null);
            dialog.buildAndShow();
            return;
        }
        case 6:
            RemoteConfig.refreshConfigIfStale(activity);
            return;
        case 7:
            // fetchConfig runs on the calling thread. Success posts code 9 and any exception posts
            // code 10 back to the UI thread, where each shows its toast.
            try {
                // Refresh the config, then report success or failure on the UI thread.
                RemoteConfig.fetchConfig(activity);
                activity.runOnUiThread(new MainActivityAction(activity, 9));
            } catch (Exception ex) {
                activity.runOnUiThread(new MainActivityAction(activity, 10));
            }
            return;
        case 8: {
            // Handle an update left pending in the "updates" preferences.
            if (activity.destroyed) return;
            AppUpdater updates = activity.appUpdater;
            // Queues an update only if none is queued yet, the window has focus and a non-empty
            // pending value is stored; the empty-string default means nothing is pending.
            if (updates != null && !updates.updateQueued
                    && updates.activity.hasWindowFocus()) {
                String pending = updates.activity.getSharedPreferences("updates", 0).getString("pending", "");
                if (!pending.isEmpty()) {
                    // The flag is set before the executor call, so running this action again
                    // cannot dispatch the same update twice.
                    updates.updateQueued = true;
                    updates.executor.execute(new DispatchTask(updates, pending, 6));
                }
            }
            return;
        }
        case 9:
            Toast.makeText(activity, "تم تحديث إعدادات التطبيق", Toast.LENGTH_SHORT).show();
            return;
        case 10:
            Toast.makeText(activity, "تعذر التحديث؛ تم الاحتفاظ بالإعدادات المحفوظة", Toast.LENGTH_LONG).show();
            return;
        case 11:
            activity.closePlayerOverlay();
            return;
        case 12:
            activity.showPreviewList();
            return;
        case 13:
            activity.prefetcher.showMultiScreen();
            return;
        case 14:
            activity.skipChannel(-1);
            return;
        case 15:
            activity.skipChannel(1);
            return;
        case 16:
            activity.stopPlayback();
            return;
        case 17:
            if (activity.pipHost == null) return;
            // Leaving the mini player: save its progress and refresh the lists.
            PlaybackProgressTracker.saveProgressFor(activity.pipHost.player);
            // Each refresh is skipped when its view or adapter is null.
            if (activity.rootView != null) activity.refreshProgress(activity.rootView);
            if (activity.channelAdapter != null) activity.channelAdapter.notifyDataSetChanged();
            if (activity.parentItem != null && activity.parentInfo != null) {
                // Details of the same item already on screen: only raise the mini player above it.
                if ("details".equals(activity.screenName) && activity.detailItem == activity.parentItem) {
                    activity.pipHost.root.bringToFront();
                    return;
                }
                // Dialogs are closed before the library and details page are rebuilt.
                StackedDialog.dismissAll(activity);
                // The mini player came from a details page: bring that page back.
                if (activity.detailsView != null) {
                    activity.rootView.removeView(activity.detailsView);
                    activity.detailsView = null;
                }
                // Reload the library only when the screen or the category differs.
                boolean base = "library".equals(activity.screenName)
                        && ((String) activity.account.slot).equals(activity.parentItem.type);
                if (!base) {
                    // Setting slot and section before showLibrary opens the library on the parent
                    // item's type; filterChannels then re-renders it when a section is set.
                    activity.account.slot = activity.parentItem.type;
                    activity.section = activity.parentSection;
                    activity.showLibrary();
                    if (activity.section != null) activity.filterChannels(null, false);
                }
                // Reopens the saved item's details, then raises the mini player above them.
                activity.showDetails(activity.parentItem, activity.parentInfo);
                activity.pipHost.root.bringToFront();
                return;
            }
            // The mini player came from a category: return to it with the search cleared.
            if (activity.serverAccount == null || activity.parentSection == null) return;
            // Reload the library only when the user navigated elsewhere meanwhile.
            boolean base = "library".equals(activity.screenName)
                    && activity.account == activity.serverAccount
                    && activity.section == activity.parentSection
                    && ((String) activity.account.slot).equals(activity.sectionKey);
            // Restores the saved account, section key and section before showLibrary redraws.
            if (!base) {
                StackedDialog.dismissAll(activity);
                activity.account = activity.serverAccount;
                activity.account.slot = activity.sectionKey;
                activity.section = activity.parentSection;
                activity.showLibrary();
            }
            String prevCategory = activity.streamCategory;
            // A null or empty stream category selects "*", e.g. null gives "*", while "News" stays
            // "News".
            activity.selectedCategory = (prevCategory == null || prevCategory.isEmpty()) ? "*" : activity.streamCategory;
            activity.searchQuery = "";
            // Linear search by category name; if nothing matches, categoryPosition keeps its old
            // value.
            for (int ii = 0; ii < activity.categoryAdapter.categories.size(); ii++) {
                if (activity.selectedCategory.equals(((TextPair) activity.categoryAdapter.categories.get(ii)).name)) {
                    activity.categoryPosition = ii;
                    break;
                }
            }
            activity.searchField.setText("");
            activity.categoryAdapter.notifyDataSetChanged();
            activity.categoryList.setSelection(activity.categoryPosition);
            Channel keepItem = null;
            for (Iterator it = activity.section.channels.iterator(); it.hasNext(); ) {
                Channel candidate = (Channel) it.next();
                // The channel is matched by id against streamId, and the first match wins.
                if (candidate.id.equals(activity.streamId)) {
                    keepItem = candidate;
                    break;
                }
            }
            // Only a live channel takes over the mini player's player; otherwise the mini player
            // stays and is only raised at the end.
            if (keepItem != null && "live".equals(keepItem.type)) {
                // Take over the mini player's player as the main player.
                androidx.media3.ui.PlayerView reclaim = activity.pipHost.playerView;
                // The old main player is released only when it differs from the mini player's
                // instance, since releasing that one would kill the player being adopted.
                if (activity.player != null && activity.player != activity.pipHost.player) {
                    activity.playerView.setPlayer(null);
                    PlaybackRetryController.release(activity.player);
                }
                activity.player = activity.pipHost.player;
                activity.currentItem = keepItem;
                activity.channelInfoText.setText(keepItem.name);
                activity.favoriteButton.setText(activity.favorites.contains(MainActivity.itemKey(activity.currentItem)) ? "★ إزالة من المفضلة" : "☆ إضافة للمفضلة");
                ExoPlayer keepPlayer = activity.player;
                // The player moves between views only when they differ; when they are the same,
                // the null step would blank the main view.
                if (reclaim != activity.playerView) {
                    if (activity.playerView != null) activity.playerView.setPlayer(keepPlayer);
                    if (reclaim != null) reclaim.setPlayer(null);
                }
                // Once its player is taken, the mini player host is released and cleared, so later
                // actions find no mini player.
                activity.pipHost.release();
                activity.pipHost = null;
                activity.playerActive = false;
                if (!activity.inlineList) activity.showChannelListInline();
                TextNormalizer.applyFullscreen(activity, activity.playerView, false);
                activity.miniPlayer.setVisibility(View.VISIBLE);
                activity.miniPlayer.bringToFront();
                activity.updateMiniPlayerPosition();
                activity.updatePipParams();
            }
            // Re-render the list and highlight, then keep a remaining mini player on top.
            activity.filterChannels(activity.streamId, false);
            if (activity.pipHost != null) activity.pipHost.root.bringToFront();
            return;
        case 18:
            if (activity.destroyed) return;
            // Case 18 passes false and only runs on the home screen; case 27 passes true with no
            // screen check.
            if ("home".equals(activity.screenName)) activity.appUpdater.checkForUpdates(false);
            return;
        case 19: {
            // Search dialog across channels, movies and series.
            PlaybackController controller = activity.prefetcher;
            MainActivity owner = controller.activity;
            // An EditText is typed as TextView and passed to DialogClickListener, code 2, for the
            // search button.
            TextView queryField = new EditText(owner);
            queryField.setSingleLine(true);
            queryField.setHint("اسم قناة أو فيلم أو مسلسل");
            DialogBuilder dialog = new DialogBuilder(owner);
            dialog.title = "بحث رئيسي";
            dialog.view = queryField;
            dialog.addButton(DialogInterface.BUTTON_POSITIVE, "بحث", new DialogClickListener(controller, queryField, 2));
            dialog.addButton(DialogInterface.BUTTON_NEGATIVE, "إلغاء", null);
            dialog.buildAndShow();
            return;
        }
        case 20:
            activity.showLoading("جارٍ تحميل الإشعارات…");
            // The loading message appears first; the work then runs as MainActionRunnable code 3
            // on the I/O executor.
            activity.ioExecutor.execute(new MainActionRunnable(activity, 3));
            return;
        case 21:
            activity.prefetcher.showDownloads();
            return;
        case 22: {
            // List the non-empty .ts recordings.
            PlaybackController controller = activity.prefetcher;
            // getExternalFilesDir returns null when storage is unavailable, and listFiles returns
            // null for an unreadable directory; either way the list is empty.
            File recordingsDir = controller.activity.getExternalFilesDir("recordings");
            File[] files;
            if (recordingsDir == null) {
                files = null;
            } else {
                files = recordingsDir.listFiles();
            }
            ArrayList<File> recordings = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            if (files != null) {
                for (File file : files) {
                    // Only regular non-empty files ending in .ts are kept, e.g. an empty clip.ts
                    // or a directory named x.ts is skipped.
                    if (file.isFile() && file.length() > 0L && file.getName().endsWith(".ts")) {
                        recordings.add(file);
                        names.add(file.getName());
                    }
                }
            }
            DialogBuilder dialog = new DialogBuilder(controller.activity);
            dialog.title = controller.active ? "التسجيل جارٍ أثناء فتح التطبيق" : "التسجيلات";
            String[] items = names.toArray(new String[0]);
            // recordings and names share indexes, so a clicked row maps to the same position in
            // recordings.
            DialogClickListener itemListener = new DialogClickListener(controller, recordings, 3);
            dialog.items = items;
            dialog.listener = itemListener;
            dialog.addButton(DialogInterface.BUTTON_POSITIVE,
                    controller.active ? "إيقاف التسجيل" : "تسجيل قناة",
                    new RecordingToggleListener(controller, 1));
            dialog.addButton(DialogInterface.BUTTON_NEGATIVE, "إغلاق", null);
            dialog.buildAndShow();
            return;
        }
        case 23:
            activity.showSettings();
            return;
        case 24: {
            PlaybackController controller = activity.prefetcher;
            // AccountInfoTask runs behind a progress message.
            controller.runWithProgress("جارٍ تحميل معلومات الاشتراك…", new AccountInfoTask(controller));
            return;
        }
        case 25:
            MainActivity.showAccountPicker(activity);
            return;
        case 26:
            // Logout needs confirmation; SettingsDialogListener code 5 runs only from the positive
            // button.
            new AlertDialog.Builder(activity)
                    .setMessage("تسجيل الخروج من الاشتراك؟")
                    .setPositiveButton("خروج", new SettingsDialogListener(activity, 5))
                    .setNegativeButton("إلغاء", null)
                    .show();
            return;
        case 27:
            activity.appUpdater.checkForUpdates(true);
            return;
        case 28:
            activity.prefetcher.showGuide(false);
            return;
        default:
            activity.prefetcher.showMultiScreen();
            return;
        }
    }
}
