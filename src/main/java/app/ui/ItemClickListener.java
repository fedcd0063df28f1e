/*
 * Forwards a tapped list row to the owner, taking the Channel at the same position in the list
 * given at construction. That list must stay in the adapter's row order, or a different channel is
 * passed on.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

// Passes the clicked list entry to the owner.
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final SelectionCallback owner;
    public final ArrayList items;

    public ItemClickListener(final SelectionCallback owner, final ArrayList items) {
        this.owner = owner; this.items = items;
    }

    @Override
    public void onItemClick(AdapterView av, View v, int pos, long id) {
        Channel p = (Channel) this.items.get(pos);
        this.owner.onItemSelected(p);
    }
}
