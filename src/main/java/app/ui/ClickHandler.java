/*
 * Handles taps in several app dialogs with one listener: kind picks the action, and the three
 * Object fields carry that action's inputs, cast back to the types it expects. Kind 0 plays a
 * search result. Kind 1 builds and plays a timeshift recording of a listed programme. Kind 2 plays
 * a finished download. Kind 3 clears an item's saved progress and restarts it. Any other kind
 * stores a display option. For list dialogs, which is the tapped row's index and picks from items
 * or data.
 */
package app.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.media3.exoplayer.ExoPlayer;

import com.pelnemex.pro.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class ClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object data;
    public final Object items;

    /**
     * Fixed to kind 2: data is the download manager, and items holds download IDs in the same
     * order as the dialog's rows.
     */
    public ClickHandler(PlaybackController owner, DownloadManager data, ArrayList items) {
        this.kind = 2;
        this.owner = owner;
        this.data = data;
        this.items = items;
    }

    /**
     * The parameter order puts items before data, so callers pass the list, listing, channel or
     * key second and the map, channel, task or option values third.
     */
    public ClickHandler(Object owner, Object items, Object data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.items = items;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                PlaybackController controller = (PlaybackController) owner;
                ArrayList<Channel> items2 = (ArrayList<Channel>) items;
                HashMap<String, Catalog> uiCatalogMap = (HashMap<String, Catalog>) data;
                // SearchTask maps every result's type to a catalog, so the lookup finds one.
                Channel item = items2.get(which);
                controller.controller.play(item, uiCatalogMap.get(item.type));
                break;
            }
            case 1: {
                PlaybackController controller = (PlaybackController) owner;
                JSONObject listing = (JSONObject) items;
                Channel channel = (Channel) data;
                XtreamClient config = controller.model;
                try {
                    long start = listing.getLong("start_timestamp");
                    // The end time falls back from stop_timestamp to end_timestamp, then to one
                    // hour after start. A missing start_timestamp throws and ends in the toast
                    // below.
                    long stop = listing.optLong("stop_timestamp", listing.optLong("end_timestamp", start + 3600));
                    // Timestamps are in seconds, hence the multiplication by 1000. The formatter
                    // uses the US locale, so digits stay ASCII, and it uses the device's default
                    // time zone.
                    String date = new java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm", java.util.Locale.US).format(new java.util.Date(start * 1000));
                    Channel entry = new Channel(channel.id, PlaybackController.decodeBase64(listing.optString("title")), channel.categoryId);
                    entry.type = "live";
                    // The path carries the duration in whole minutes, at least 1. For example,
                    // start 1000 and stop 6400 give 5400 / 60 = 90, while a gap under 60 seconds
                    // gives 0 and is raised to 1.
                    entry.directUrl = (String) config.baseUrl + "/timeshift/" + Uri.encode((String) config.extra) + "/" + Uri.encode((String) config.password) + "/" + Math.max(1, (stop - start) / 60) + "/" + date + "/" + channel.id + ".ts";
                    // The recording is played from a one-item catalog under a single catch-all
                    // category.
                    Catalog nested = new Catalog(); nested.channels.add(entry); nested.categories.add(new TextPair("*", "البرامج المسجلة"));
                    // play caches the catalog under the entry's type; the live section's own
                    // catalog is put back so it is not replaced by this one recording.
                    Object liveCatalog = controller.activity.sessionCache.get("live");
                    controller.controller.play(entry, nested);
                    if (liveCatalog != null) controller.activity.sessionCache.put("live", liveCatalog); else controller.activity.sessionCache.remove("live");
                } catch (Exception error) { android.widget.Toast.makeText(controller.activity, "بيانات توقيت البرنامج غير متاحة", android.widget.Toast.LENGTH_LONG).show(); }
                break;
            }
            case 2: {
                PlaybackController controller = (PlaybackController) owner;
                DownloadManager manager = (DownloadManager) data;
                // which indexes the download IDs. A null URI leaves the tap doing nothing.
                Uri localUri = manager.getUriForDownloadedFile((Long) ((ArrayList<Long>) items).get(which));
                if (localUri != null) controller.playUri(localUri);
                break;
            }
            case 3: {
                MainActivity activity = (MainActivity) owner;
                Channel channel = (Channel) items;
                MainTask markWatched = (MainTask) data;
                // Both the saved position and the done flag are removed before the watched task
                // runs. They are keyed by the item and scoped to the current account's
                // preferences.
                PlaybackProgressTracker.getProgressPrefs(activity, activity.accountPrefsName()).edit().remove(MainActivity.itemKey(channel) + "-position").remove(MainActivity.itemKey(channel) + "-done").apply();
                markWatched.run();
                ExoPlayer player = activity.player;
                // Restarts playback from the beginning, but only when a player exists.
                if (player != null) player.seekTo(0L);
                break;
            }
            default: {
                MainActivity activity = (MainActivity) owner;
                String displayKey = (String) items;
                String[] optionValues = (String[]) data;
                // Stores the chosen option's value under the dialog's key in the display
                // preferences.
                activity.getSharedPreferences("display", Context.MODE_PRIVATE).edit().putString(displayKey, optionValues[which]).apply();
                // fill_mode is also mirrored as a boolean fill flag, which is true only when the
                // chosen value is fill.
                if (displayKey.equals("fill_mode")) activity.getSharedPreferences("display", Context.MODE_PRIVATE).edit().putBoolean("fill", optionValues[which].equals("fill")).apply();
                // Only this kind dismisses the dialog itself.
                dialog.dismiss();
                break;
            }
        }
    }

}
