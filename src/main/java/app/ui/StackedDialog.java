/*
 * Shows full-screen pages inside the activity's content view instead of in separate windows,
 * stacked per activity. show hides every existing content child and adds the page root on top.
 * Dismissing the top page reveals the views beneath or the next page, and gives focus back when
 * the saved view is still shown. dismissTop and dismissAll close pages from the top down through
 * cancel.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.audio.DrawableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

public final class StackedDialog implements DialogInterface {
    /**
     * Weakly keyed by activity, so a discarded activity's stack can be collected. Each value is an
     * ArrayList in show order whose last entry is the visible top.
     */
    public static final WeakHashMap stacks = new WeakHashMap();
    public final Activity activity; public final LinearLayout root; public final HashMap extras = new HashMap(); public ListView listView; public int selectedIndex; public OnDismissListener dismissListener; public ShowListener showListener; public boolean showing, cancelled; public View focusedView;
    public StackedDialog(Activity activity) { this.activity = activity; root = new LinearLayout(activity); root.setOrientation(1); root.setBackgroundColor(0xFF101E33); root.setPadding(dp(20), dp(12), dp(20), dp(12)); root.setTag("tool-page"); root.setClickable(true); }
    public final int dp(int value) { return Math.round(value * activity.getResources().getDisplayMetrics().density); }
    /**
     * Ignored when already showing or when the activity is finishing. Hiding all children first
     * also hides any earlier page's root. A list view gets focus and its selectedIndex before
     * showListener runs.
     */
    public final void show() { if (showing || activity.isFinishing()) return; showing = true; focusedView = activity.getCurrentFocus(); ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content); for (int i=0;i<content.getChildCount();i++) content.getChildAt(i).setVisibility(View.INVISIBLE); if (!stacks.containsKey(activity)) stacks.put(activity, new ArrayList()); ((ArrayList) stacks.get(activity)).add(this); content.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); if (listView != null) { listView.requestFocus(); listView.setSelection(selectedIndex); } else root.requestFocus(); if (showListener != null) showListener.onShow(this); }
    public final void cancel() { cancelled = true; dismiss(); }
    /**
     * Only dismissing the top page changes visibility: everything is made visible, then, if pages
     * remain, hidden again with the new top root shown. A page removed from mid-stack is only
     * detached. The listener fires either way.
     */
    public final void dismiss() { if (!showing) return; showing = false; ArrayList stack = (ArrayList) stacks.get(activity); boolean top = stack != null && !stack.isEmpty() && stack.get(stack.size()-1) == this; if (stack != null) stack.remove(this); ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content); content.removeView(root); if (top) { for (int i=0;i<content.getChildCount();i++) content.getChildAt(i).setVisibility(View.VISIBLE); if (stack != null && !stack.isEmpty()) { for (int i=0;i<content.getChildCount();i++) content.getChildAt(i).setVisibility(View.INVISIBLE); ((StackedDialog) stack.get(stack.size()-1)).root.setVisibility(View.VISIBLE); } if (focusedView != null && focusedView.isShown()) focusedView.requestFocus(); } if (dismissListener != null) dismissListener.onDismiss(this); }
    public static boolean hasStacked(Activity activity) { return stacks.containsKey(activity) && !((ArrayList) stacks.get(activity)).isEmpty(); }
    public static boolean dismissTop(Activity activity) { if (!hasStacked(activity)) return false; ArrayList stack = (ArrayList) stacks.get(activity); ((StackedDialog) stack.get(stack.size()-1)).cancel(); return true; }
    /**
     * Each pass cancels the current top, so every page gets cancelled set and its listener called.
     * The emptied entry is then removed from the map.
     */
    public static void dismissAll(Activity activity) { while (hasStacked(activity)) dismissTop(activity); stacks.remove(activity); }
    public static Button createButton(StackedDialog helper, String text, Runnable action) { Button b = new Button(helper.activity); b.setText(text); b.setTextColor(0xFF21B9EC); b.setTextSize(16); b.setBackground(DrawableHelper.buttonBackground(helper.activity)); b.setPadding(helper.dp(14), helper.dp(8), helper.dp(14), helper.dp(8)); b.setOnClickListener(new RunnableClickListener(action, 2)); return b; }
    public static void styleViews(View view) { if (view instanceof TextView) { ((TextView) view).setTextColor(0xFFFFFFFF); ((TextView) view).setHintTextColor(0xFFB7C4D6); } if (view instanceof ViewGroup) for (int i=0;i<((ViewGroup) view).getChildCount();i++) styleViews(((ViewGroup) view).getChildAt(i)); }
}
