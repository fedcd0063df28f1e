/*
 * Builds the visible channel list for a query off the UI thread and posts it back. "*" matches
 * every item, "@fav" and "@history" match by item key membership, "@recent" takes up to 50
 * non-live items ranked by ItemComparator(5), and any other query matches categoryId. A name
 * substring filter applies on top. History results take ChannelComparator order, and non-recent
 * results may then be sorted az or za before ChannelListUpdater receives them.
 */
package app.ui;

import app.sorting.ItemComparator;

import com.pelnemex.pro.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Filters and sorts the channel list off the UI thread, then hands the result to the UI thread. */
public final class ChannelFilterTask implements Runnable {
    public final MainActivity activity;
    public final String query;
    public final List channels;
    public final HashSet favorites;
    public final ArrayList history;
    public final String text;
    public final String sortOrder;
    public final int position;
    public final String category;
    public final boolean showAll;
    public ChannelFilterTask(MainActivity a, String query, ArrayList channels, HashSet favorites, ArrayList history, String text, String sortOrder, int position, String category, boolean showAll) {
        this.activity = a;
        this.query = query;
        this.channels = channels;
        this.favorites = favorites;
        this.history = history;
        this.text = text;
        this.sortOrder = sortOrder;
        this.position = position;
        this.category = category;
        this.showAll = showAll;
    }
    @Override public void run() {
            ArrayList<Channel> items = new ArrayList<>();
            List<Channel> source = channels;
            // Live items are excluded and the rest ranked. The first 50 are copied into a new
            // list, so shorter lists are kept whole.
            if (query.equals("@recent")) {
                ArrayList<Channel> ranked = new ArrayList<>();
                for (Channel item : source) if (!item.type.equals("live")) ranked.add(item);
                ranked.sort(new ItemComparator(5));
                source = new ArrayList<>(ranked.subList(0, Math.min(50, ranked.size())));
            }
            for (Channel item : source) {
                // This local shadows the category field; the field itself is what gets passed on
                // at the end.
                boolean category = query.equals("*") || query.equals("@recent");
                if (query.equals("@fav")) category |= favorites.contains(MainActivity.itemKey(item));
                if (query.equals("@history")) category |= history.contains(MainActivity.itemKey(item));
                // A query equal to the item's categoryId matches it, alongside the special queries
                // above.
                if (query.equals(item.categoryId)) category = true;
                // Only the name is lowercased here, so text is expected in lower case. Empty text
                // lets every item through.
                boolean search = text.isEmpty() || item.name.toLowerCase(Locale.ROOT).contains(text);
                if (category && search) items.add(item);
            }
            // History results are ordered by ChannelComparator over the history list.
            if (query.equals("@history")) items.sort(new ChannelComparator(activity, history));
            // Recent results keep their rank order whatever sortOrder says. For history, an az or
            // za sort replaces the history order. Any other value, such as "default", leaves the
            // order unchanged.
            if (!query.equals("@recent") && sortOrder.equals("az")) items.sort(new ItemComparator(2));
            else if (!query.equals("@recent") && sortOrder.equals("za")) items.sort(new ItemComparator(3));
            // The result is handed to the UI thread, where the list views are updated.
            activity.runOnUiThread(new ChannelListUpdater(activity, position, items, category, showAll));
    }

}
