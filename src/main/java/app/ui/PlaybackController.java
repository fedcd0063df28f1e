/*
 * Runs the activity's player-side dialogs: the system download list, the program guide, a two-pane
 * multi-screen view and single-URI playback. Each ExoPlayer it creates is added to players, and
 * stopAll releases them, disconnects the open connection and shuts down the single-thread
 * executor, after which execute rejects further work. runWithProgress shows a progress dialog and
 * hands work to that executor through DispatchTask; runOnUi posts back to the UI thread with
 * whatever dialog the calling thread holds in dialogHolder.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.pelnemex.pro.MainActivity;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlaybackController {

    public final MainActivity activity;

    public final XtreamClient model;

    public final ActivityCallbacks controller;

    /**
     * A single worker thread, so background jobs run strictly in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final ArrayList<ExoPlayer> players = new ArrayList<>();

    /**
     * Per-thread slot; runOnUi reads it on the calling thread, so it is null unless that thread
     * stored a dialog.
     */
    public final ThreadLocal<StackedDialog> dialogHolder = new ThreadLocal<>();

    public volatile boolean active;

    public boolean stopped;

    public Thread worker;

    public volatile HttpURLConnection connection;

    public PlaybackController(MainActivity activity, XtreamClient model, ActivityCallbacks controller) {
        this.activity = activity;
        this.model = model;
        this.controller = controller;
    }

    /**
     * Returns the input unchanged when decoding throws, e.g. text with characters Base64 rejects;
     * valid input becomes its UTF-8 text.
     */
    public static String decodeBase64(String raw) {
        try {
            byte[] data = Base64.decode(raw, Base64.DEFAULT);
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            return raw;
        }
    }

    public final void showDownloads() {
        android.app.DownloadManager manager = (android.app.DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id and label lists are filled in step, so index i of one matches index i of the
        // other.
        java.util.ArrayList<Long> response = new java.util.ArrayList<>();
        java.util.ArrayList<String> done = new java.util.ArrayList<>();
        try (Cursor cursor = manager.query(new android.app.DownloadManager.Query())) {
            while (cursor != null && cursor.moveToNext()) {
                int state = cursor.getInt(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_STATUS));
                String msg = cursor.getString(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_TITLE));
                long route = cursor.getLong(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_ID));
                response.add(route);
                // Any status other than successful, failed or paused, pending included, is labeled
                // as in progress.
                done.add(msg + " · " + (state == android.app.DownloadManager.STATUS_SUCCESSFUL ? "مكتمل" : state == android.app.DownloadManager.STATUS_FAILED ? "فشل" : state == android.app.DownloadManager.STATUS_PAUSED ? "متوقف مؤقتًا" : "جارٍ التحميل"));
            }
        }
        DialogBuilder builder = new DialogBuilder(activity);
        // An empty list only changes the title; the refresh and close buttons are still added.
        builder.title = done.isEmpty() ? "لا توجد تنزيلات" : "التنزيلات";
        String[] items = done.toArray(new String[0]);
        ClickHandler itemListener = new ClickHandler(this, manager, response);
        builder.items = items;
        builder.listener = itemListener;
        builder.addButton(-1, "تحديث", new RecordingToggleListener(this, 0));
        builder.addButton(-2, "إغلاق", null);
        builder.buildAndShow();
    }

    public final void showGuide(boolean available) {
        String title = available ? "البرامج المسجلة مسبقًا" : "دليل البرامج";
        ProgramDownloadListener callback = new ProgramDownloadListener(this, available);
        // The loader runs on the executor behind a progress dialog; the flag picks the title and
        // is passed to both the loader and the download callback.
        runWithProgress("جارٍ تجهيز القنوات…", new ChannelLoader(this, available, title, callback));
    }

    public final void showMultiScreen() {
        LinearLayout embed = new LinearLayout(activity);
        embed.setBackgroundColor(Color.BLACK);
        DialogBuilder builder = new DialogBuilder(activity);
        builder.title = "شاشة متعددة";
        builder.view = embed;
        StackedDialog dialog = builder.buildContent();
        // Builds two side-by-side panes of equal weight, each with its own player, a
        // channel-picker button and a sound button.
        for (int view = 0; view < 2; view++) {
            LinearLayout chainNode = new LinearLayout(activity);
            chainNode.setOrientation(LinearLayout.VERTICAL);
            embed.addView(chainNode, new LinearLayout.LayoutParams(0, -1, 1f));
            PlayerView track = new PlayerView(activity);
            chainNode.addView(track, new LinearLayout.LayoutParams(-1, 0, 1f));
            // Every player is kept in players so stopAll can release it.
            ExoPlayer last = ExtractorLoader.newPlayerBuilder(activity).build();
            new PlaybackRetryController(last, activity);
            players.add(last);
            track.setPlayer(last);
            // Only the first window plays sound at start
            if (view > 0) last.setVolume(0f);
            Button position = new Button(activity);
            position.setText("اختيار قناة " + (view + 1));
            chainNode.addView(position);
            position.setOnClickListener(new ChannelClickHandler(this, position, last, 0));
            Button point = new Button(activity);
            point.setText("صوت هذه النافذة");
            chainNode.addView(point);
            point.setOnClickListener(new DialogClickHandler(view, 0, this));
        }
        dialog.dismissListener = new PlayerReleaseOnDismiss(0, this);
        dialog.show();
        Toast.makeText(activity, "يتطلب تشغيل قناتين سماح الاشتراك باتصالين متزامنين", Toast.LENGTH_LONG).show();
    }

    public final void playUri(Uri uriCtx) {
        PlayerView multi = new PlayerView(activity);
        DialogBuilder builder = new DialogBuilder(activity);
        builder.title = "المشغل";
        builder.view = multi;
        StackedDialog cacheBase = builder.buildContent();
        ExoPlayer dir = ExtractorLoader.newPlayerBuilder(activity).build();
        players.add(dir);
        multi.setPlayer(dir);
        // Media item for the given URI, assembled from its parts
        List streamKeys = Collections.EMPTY_LIST;
        // An empty stream-key list applies no filtering to the tracks of an adaptive stream.
        dir.setMediaItem(new MediaItem.Builder().setUri(uriCtx).setStreamKeys(streamKeys).build());
        dir.prepare();
        dir.play();
        cacheBase.dismissListener = new RemoveOnDismissListener(this, dir);
        cacheBase.show();
    }

    public final void stopAll() {
        // Disconnecting the shared connection unblocks a worker stuck in network reads before
        // shutdownNow interrupts the executor's thread.
        active = false;
        // The volatile field is read once into a local, so a concurrent change cannot null it
        // between the check and the call.
        HttpURLConnection channelSet = connection;
        if (channelSet != null) channelSet.disconnect();
        stopped = true;
        executor.shutdownNow();
        for (ExoPlayer tracker : players) PlaybackRetryController.release(tracker);
        // Clearing after release keeps a later stopAll from releasing the same players again.
        players.clear();
    }

    public final void runWithProgress(String label, ThrowingRunnable work) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.title = label;
        builder.view = new ProgressBar(activity);
        StackedDialog data = builder.buildAndShow();
        // DispatchTask of kind 2 carries the dialog and the work onto the executor thread.
        executor.execute(new DispatchTask(this, data, work, 2));
    }

    public final void runOnUi(Runnable action) {
        StackedDialog rule = dialogHolder.get();
        activity.runOnUiThread(new DispatchTask(this, rule, action, 3));
    }
}
