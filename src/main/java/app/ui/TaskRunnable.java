/*
 * Runs one job chosen by kind. Kind 0 builds and shows a channel picker dialog with a filter, 1
 * refilters that picker, 2 loads account information and posts it for display, and other kinds
 * fill an episode layout. Kind 0 creates a kind 1 instance over the shared visible and names
 * lists. It runs that instance once to fill them and reruns it on every text change, so the item
 * listener, which holds visible, always sees the current filtered rows.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnemex.pro.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/** Runnables for the channel picker dialog, its filter, account info loading and episode lists, selected by kind. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public TaskRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Arguments are reordered to match the kind 1 casts: names first, the visible list second, the
     * search field third and the full channel list fourth.
     */
    public TaskRunnable(ArrayList<Channel> all, TextColorAdapter names, EditText search, ArrayList<Channel> channels) {
        this(names, all, search, channels, 1);
    }

    private void two() {
        MainActivity m = (MainActivity) first; XtreamClient p = (XtreamClient) second; TextView name = (TextView) third; TextView date = (TextView) fourth;
            try {
                // A missing user_info block throws, and every exception, from the network or
                // parsing included, is swallowed, so the labels just keep their previous text.
                JSONObject root = new JSONObject(p.requestWithFallback(p.buildApiUrl(null)));
                JSONObject info = root.optJSONObject("user_info");
                if (info == null) throw new IOException("Missing account information");
                // The value returned by saveSubscription replaces info, and the labels are updated
                // through mainHandler on its looper thread.
                info = p.saveSubscription(info);
                m.mainHandler.post(new SubscriptionInfoUpdater(m, name, p, date, info));
            } catch (Exception ignored) {}
    }

    private void three(LinearLayout s, VodInfo g, int[] i) {
        MainActivity m = (MainActivity) first;
            // The episode list at index i[0] of g.episodes fills the layout s.
            m.populateEpisodes(s, (List) g.episodes.get(i[0]));
    }

    @Override public void run() {
        switch (kind) {
            case 0 -> { PlaybackController m = (PlaybackController) first; ArrayList<Channel> channels = (ArrayList<Channel>) second; String title = (String) third; SelectionCallback callback = (SelectionCallback) fourth;
                LinearLayout root = new LinearLayout(m.activity);
                root.setOrientation(LinearLayout.VERTICAL);
                EditText filter = new EditText(m.activity);
                filter.setSingleLine(true);
                filter.setHint("بحث في القنوات");
                root.addView(filter);
                ListView list = new ListView(m.activity);
                // A height of 0 with weight 1 lets the list take all space below the filter.
                root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                ArrayList<Channel> visible = new ArrayList<>(channels);
                TextColorAdapter names = new TextColorAdapter(m.activity, android.R.layout.simple_list_item_1, new ArrayList<>());
                list.setAdapter(names);
                // Running refresh before the watcher is attached fills the list at open; an empty
                // filter matches every channel.
                TaskRunnable refresh = new TaskRunnable(visible, names, filter, channels);
                refresh.run();
                filter.addTextChangedListener(new TextChangeWatcher(2, refresh));
                DialogBuilder builder = new DialogBuilder(m.activity);
                // With no channels, the title is replaced by a notice.
                builder.title = channels.isEmpty() ? "لا توجد قنوات تدعم هذه الخدمة" : title;
                builder.view = root;
                builder.addButton(DialogInterface.BUTTON_NEGATIVE, "إغلاق", null);
                StackedDialog dialog = builder.buildContent();
                // The listener holds visible, which refresh changes in place, so a clicked
                // position maps to the filtered channel.
                list.setOnItemClickListener(new ItemClickListener(callback, visible));
                dialog.show();
                // Focus starts on the list rather than the filter field.
                list.requestFocus(); }
            case 1 -> { ArrayList<Channel> visible = (ArrayList<Channel>) second; TextColorAdapter names = (TextColorAdapter) first; EditText filter = (EditText) third; ArrayList<Channel> channels = (ArrayList<Channel>) fourth;
                // Both lists are cleared and refilled together, so row i in names is always
                // visible.get(i).
                visible.clear(); names.clear();
                // The query is not trimmed, and it is lowercased with Locale.ROOT just as the
                // names are.
                String query = filter.getText().toString().toLowerCase(Locale.ROOT);
                for (Channel channel : channels) {
                    if (channel.name.toLowerCase(Locale.ROOT).contains(query)) { visible.add(channel); names.add(channel.name); }
                }
                 }
            case 2 -> two();
            default -> three((LinearLayout) second, (VodInfo) third, (int[]) fourth);
        }
    }

}
