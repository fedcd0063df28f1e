/*
 * Binds the activity's visibleItems to views. When channelList is a GridView each item becomes a
 * poster card; otherwise it becomes a compact row with an icon and a name. A recycled view is
 * reused whenever it is a LinearLayout, so both branches depend on a fixed child order: the
 * building code creates it and the binding code reads it back by index. Each bind reads shared
 * activity state: favorites for the star prefix, currentItem for the highlight, hideNames, the
 * mobile layout flag, and the image loader.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnemex.pro.MainActivity;

import java.util.Set;

public final class ChannelListAdapter extends BaseAdapter {
    public final MainActivity activity;
    public ChannelListAdapter(MainActivity activity) { this.activity = activity; }

    @Override public int getCount() { return activity.visibleItems.size(); }
    @Override public Object getItem(int position) { return activity.visibleItems.get(position); }
    /**
     * Ids are plain positions, so an id names a different item once visibleItems is filtered or
     * reordered.
     */
    @Override public long getItemId(int position) { return position; }

    @Override public View getView(int position, View view, ViewGroup parent) {
        MainActivity a = this.activity;
        Set<String> fav = a.favorites;

        if (a.channelList instanceof GridView) {
            final LinearLayout card;
            final ImageView icon;
            final TextView name;

            // A recycled card must have the layout built below: child 0 is a FrameLayout holding
            // the icon first, child 1 is the name and child 2 is the progress bar.
            if (view instanceof LinearLayout) {
                card = (LinearLayout) view;
                icon = (ImageView) ((FrameLayout) card.getChildAt(0)).getChildAt(0);
                name = (TextView) card.getChildAt(1);
            } else {
                card = a.createVerticalLayout();
                card.setGravity(Gravity.CENTER);
                card.setPadding(0, 0, 0, 0);
                card.setClipToOutline(true);
                icon = new ImageView(a);
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                FrameLayout poster = new FrameLayout(a);
                poster.addView(icon, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The rating badge is the poster frame's second child, which is why binding reads
                // it as poster child 1.
                TextView rating = a.createTextView(12, Color.WHITE, "");
                rating.setTag("card-rating");
                rating.setGravity(Gravity.CENTER);
                rating.setTypeface(null, Typeface.BOLD);
                rating.setPadding(a.dp(7), a.dp(3), a.dp(7), a.dp(3));
                GradientDrawable ratingBg = new GradientDrawable();
                ratingBg.setColor(0xEE087F9E);
                ratingBg.setCornerRadius(a.dp(5));
                rating.setBackground(ratingBg);
                FrameLayout.LayoutParams ratingLp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
                ratingLp.setMargins(a.dp(5), a.dp(5), a.dp(5), a.dp(5));
                poster.addView(rating, ratingLp);
                // Weight 1 with zero height gives the poster whatever card height is left after
                // the name and the progress bar.
                card.addView(poster, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

                name = a.createTextView(11, 0xFFF4F5F8, "");
                name.setGravity(Gravity.CENTER);
                name.setMaxLines(2);
                name.setEllipsize(TextUtils.TruncateAt.END);
                name.setPadding(0, a.dp(3), 0, 0);
                card.addView(name, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, a.dp(32)));

                ProgressBar pb = new ProgressBar(a, null,
                        android.R.attr.progressBarStyleHorizontal);
                card.addView(pb, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, a.dp(3)));
            }

            Channel cn = a.visibleItems.get(position);
            ProgressBar pb = (ProgressBar) card.getChildAt(2);
            // The bar runs from 0 to 1000. PlaybackProgressTracker's value is set on that scale
            // unchanged, and items whose type is not vod always get 0.
            pb.setMax(1000);
            pb.setProgress(cn.type.equals("vod") ? PlaybackProgressTracker.getWatchedPercent(a, a.accountPrefsName(), MainActivity.itemKey(cn)) : 0);
            pb.setProgressTintList(ColorStateList.valueOf(0xFFFFD33D));
            // A bar with zero progress is hidden, which also drops its 3dp from the card height
            // computed below.
            pb.setVisibility(pb.getProgress() > 0 ? View.VISIBLE : View.GONE);
            // Favorites are matched by MainActivity.itemKey, the same key used for watch progress,
            // and matching items get a star prefix.
            name.setText((fav.contains(MainActivity.itemKey(cn)) ? "★ " : "") + cn.name);
            name.setVisibility(a.hideNames() ? View.GONE : View.VISIBLE);
            card.setContentDescription(cn.name);

            // Live items get a short fixed-height card with a fitted rather than cropped logo, and
            // they never show a rating.
            boolean livePortrait = "live".equals(cn.type);
            FrameLayout poster = (FrameLayout) card.getChildAt(0);
            TextView rating = (TextView) poster.getChildAt(1);
            rating.setText(cn.rating);
            // The badge shows only for items that are not live and have a nonempty rating;
            // cn.rating must be non-null here.
            rating.setVisibility(livePortrait || cn.rating.isEmpty() ? View.GONE : View.VISIBLE);
            rating.setContentDescription("التقييم " + cn.rating + " من 10");
            // Before the grid has measured its columns the width can be 0 or less, so 130dp is
            // used in its place.
            int cellWidth = ((GridView) parent).getColumnWidth();
            if (cellWidth <= 0) {
                cellWidth = a.dp(130);
            }
            icon.setScaleType(livePortrait ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            // On the mobile layout, titles of items that are not live get 26dp and 9sp text; all
            // other cases get 40dp and 11sp.
            int titleHeight = a.isMobileLayout() && !livePortrait ? a.dp(26) : a.dp(40);
            int titleSpace = a.hideNames() ? 0 : titleHeight;
            int progressSpace = pb.getVisibility() == View.VISIBLE ? a.dp(3) : 0;
            name.setTextSize(a.isMobileLayout() && !livePortrait ? 9f : 11f);
            name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));
            name.setPadding(a.dp(6), a.dp(3), a.dp(6), a.dp(3));
            // The height of a non-live card is a 2:3 poster plus the title and progress space. For
            // example, a 120-pixel column, a 26-pixel title and a visible 3-pixel bar give 180 +
            // 26 + 3 = 209.
            card.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    livePortrait
                            ? a.dp(88)
                            : Math.round(cellWidth * 1.5f) + titleSpace + progressSpace));
            // The highlight matches on id: every item with the current item's id is highlighted.
            card.setBackground(a.roundedBox(a.currentItem != null
                            && a.currentItem.id.equals(cn.id) ? 0xFF07677A : 0xFF101010));

            // The loader's baseUrl is set before each load, so a change of account.baseUrl
            // applies to the next bound item.
            a.imageLoader.baseUrl = (String) a.account.baseUrl;
            a.imageLoader.load(icon, cn.icon);
            return card;
        }

        // In list mode a row has the icon as child 0 and the name as child 1, the indices that
        // binding reads below.
        final LinearLayout row;
        if (view instanceof LinearLayout) {
            row = (LinearLayout) view;
        } else {
            row = new LinearLayout(a);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(a.dp(8), a.dp(3), a.dp(4), a.dp(3));
            ImageView img = new ImageView(a);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(img, new LinearLayout.LayoutParams(a.dp(32), a.dp(32)));
            // Text size is chosen only when a row is first built, so after a change of layout
            // mode, recycled rows keep their old size.
            TextView name = a.createTextView(a.isMobileLayout() ? 13 : 14, 0xFFF4F5F8, "");
            name.setMaxLines(2);
            name.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }

        Channel cn = a.visibleItems.get(position);
        row.getChildAt(1).setVisibility(a.hideNames() ? View.GONE : View.VISIBLE);
        row.setContentDescription(cn.name);
        ((TextView) row.getChildAt(1)).setText((fav.contains(MainActivity.itemKey(cn)) ? "★ " : "") + cn.name);
        a.imageLoader.baseUrl = (String) a.account.baseUrl;
        a.imageLoader.load((ImageView) row.getChildAt(0), cn.icon);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                a.dp(a.isMobileLayout() ? 42 : 40)));
        // Unlike a card, a row that is not the current item gets a transparent background; the
        // highlight matches on id in the same way.
        row.setBackgroundColor(a.currentItem != null
                && a.currentItem.id.equals(cn.id) ? 0xFF07677A : Color.TRANSPARENT);
        return row;
    }
}
