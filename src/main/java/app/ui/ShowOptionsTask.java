/*
 * Builds and shows a list dialog for one Channel: names become the entries, a
 * PlaylistClickListener built from options, flag and the item handles picks, and one negative
 * button is added.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class ShowOptionsTask implements Runnable {
    public final PlaybackController host;
    public final ArrayList names;
    public final Channel item;
    public final ArrayList options;
    public final boolean flag;

    public ShowOptionsTask(PlaybackController owner, ArrayList names, Channel item, ArrayList options, boolean flag) {
        this.host = owner;
        this.names = names;
        this.item = item;
        this.options = options;
        this.flag = flag;
    }

    @Override public void run() {
        PlaybackController r = this.host;
        DialogBuilder b = new DialogBuilder(r.activity);
        ArrayList options = names;
        // When names is empty, a fixed message replaces item.name as the title, and the list has no
        // items.
        b.title = options.isEmpty() ? "لا توجد برامج متاحة من المزود" : item.name;
        // toArray requires every element of the raw names list to be a String; any other type
        // fails with ArrayStoreException.
        b.items = (String[]) options.toArray(new String[0]);
        b.listener = new PlaylistClickListener(r, this.options, flag, item);
        b.addButton(DialogInterface.BUTTON_NEGATIVE, "إغلاق", null);
        b.buildAndShow();
    }
}
