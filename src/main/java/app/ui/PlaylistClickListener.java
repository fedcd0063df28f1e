/*
 * Opens a detail dialog for the tapped playlist entry. which indexes a list of JSON objects, and
 * their title and description are Base64-decoded before display. A back button always closes the
 * dialog. A play button is added only when autoPlay is set, and it hands the item and entry to a
 * mode-1 ClickHandler.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import org.json.JSONObject;

// Shows the details of the chosen entry, with a play button when allowed.
public final class PlaylistClickListener implements DialogInterface.OnClickListener {
    public final PlaybackController owner;
    public final ArrayList items;
    public final boolean autoPlay;
    public final Channel entry;

    public PlaylistClickListener(final PlaybackController owner, final ArrayList items, final boolean autoPlay, final Channel entry) {
        this.owner = owner;
        this.items = items;
        this.autoPlay = autoPlay;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        PlaybackController the = owner;
        // items must hold JSONObjects in the same order as the dialog's rows; optString avoids
        // throwing when a key is missing.
        JSONObject plItem = (JSONObject) items.get(which);
        DialogBuilder builder = new DialogBuilder(the.activity); builder.title = PlaybackController.decodeBase64(plItem.optString("title")); builder.message = PlaybackController.decodeBase64(plItem.optString("description")); builder.addButton(DialogInterface.BUTTON_NEGATIVE, "رجوع", null);
        // Without autoPlay the dialog only shows details and offers no way to start playback.
        if (autoPlay) builder.addButton(DialogInterface.BUTTON_POSITIVE, "تشغيل", new ClickHandler(the, plItem, entry, 1));
        builder.buildAndShow();
    }
}
