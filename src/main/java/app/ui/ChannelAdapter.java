/*
 * Feeds a list view with the current section's categories, each row showing a category label and
 * its channel count. rebuild recomputes all counts from the activity's section, favorites and
 * history, then filters categories by the search query. It runs in the constructor and on every
 * notifyDataSetChanged, so callers update activity state and then notify. getView reads those
 * counts and highlights the row whose name equals the selected category.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnemex.pro.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public final class ChannelAdapter extends BaseAdapter {
    public final MainActivity activity;
    public final ArrayList categories = new ArrayList();
    public final HashMap counts = new HashMap();

    public ChannelAdapter(MainActivity activity) {
        this.activity = activity;
        rebuild();
    }

    /**
     * Absent keys read as 0, so rebuild can increment a key the first time it appears.
     */
    public final int countOf(String key) { Integer v = (Integer) counts.get(key); return v == null ? 0 : v.intValue(); }
    // Counts channels per category, favorites and history, then keeps the categories matching the search query.
    public final void rebuild() {
        categories.clear(); counts.clear();
        HashSet hist = new HashSet(activity.history);
        if (activity.section != null) {
            counts.put("*", activity.section.channels.size());
            // Capped at 50: a section of 120 channels gives "@recent" 50, one of 30 gives 30.
            counts.put("@recent", Math.min(50, activity.section.channels.size()));
            for (Channel ch : activity.section.channels) { String k = ch.categoryId; counts.put(k, countOf(k) + 1); if (activity.favorites.contains(MainActivity.itemKey(ch))) counts.put("@fav", countOf("@fav") + 1); if (hist.contains(MainActivity.itemKey(ch))) counts.put("@history", countOf("@history") + 1); }
        }
        // An empty query keeps every category; otherwise the lowercased label must contain the
        // query as stored.
        if (activity.section != null) for (TextPair c : activity.section.categories) { if (activity.searchQuery.isEmpty() || c.value.toLowerCase(Locale.ROOT).contains(activity.searchQuery)) categories.add(c); }
    }
    public int getCount() { return categories.size(); }
    public Object getItem(int p) { return categories.get(p); }
    public long getItemId(int p) { return p; }
    public View getView(int pos, View convert, ViewGroup parent) {
        // New rows hold the name view at child 0 and a fixed 44dp count view at child 1, the order
        // the binding below reads.
        LinearLayout row; if (convert instanceof LinearLayout) row = (LinearLayout) convert; else { MainActivity a = activity; row = new LinearLayout(a); row.setGravity(16); TextView name = a.createTextView(a.isMobileLayout() ? 12 : 14, 0xFFF4F5F8, ""); name.setMaxLines(2); name.setEllipsize(TextUtils.TruncateAt.END); row.addView(name, new LinearLayout.LayoutParams(0, -1, 1f)); TextView count = a.createTextView(a.isMobileLayout() ? 11 : 13, 0xFFF4F5F8, ""); count.setGravity(17); count.setPadding(0, 0, a.dp(6.0F), 0); row.addView(count, new LinearLayout.LayoutParams(a.dp(44.0F), -1)); }
        TextPair c = (TextPair) categories.get(pos); ((TextView) row.getChildAt(0)).setText(c.value); ((TextView) row.getChildAt(1)).setText(String.valueOf(countOf(c.name))); int h = activity.dp(activity.isMobileLayout() ? 42.0F : 40.0F); row.setLayoutParams(new AbsListView.LayoutParams(-1, h)); row.setBackgroundColor(activity.selectedCategory.equals(c.name) ? 0xFF07677A : 0); return row;
    }
    /**
     * Rebuilds first so getCount and getView see fresh data before observers are told.
     */
    public void notifyDataSetChanged() { rebuild(); super.notifyDataSetChanged(); }
}
