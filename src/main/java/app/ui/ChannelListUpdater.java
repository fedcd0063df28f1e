/*
 * Runnable that applies one finished channel-filter result to the main activity once it is posted.
 * It does nothing when the activity is destroyed or when a newer request has changed filterToken.
 * Otherwise it swaps the activity's visible list and refreshes the adapter, the count text and the
 * status text. It then restores the selected row by id and, when asked, moves focus from the
 * search field to the list.
 */
package app.ui;

import com.pelnemex.pro.MainActivity;

import java.util.ArrayList;

public final class ChannelListUpdater implements Runnable {
    /**
     * The update is applied only if this still equals activity.filterToken at run time; any other
     * value means a later filter request has replaced this one.
     */
    public final int requestId;

    public final ArrayList<Channel> items;

    public final String selectedKey;

    public final boolean focusSearch;

    public final MainActivity activity;

    public ChannelListUpdater(
            MainActivity activity,
            int requestId,
            ArrayList<Channel> items,
            String selectedKey,
            boolean focusSearch
    ) {
        this.activity = activity;
        this.requestId = requestId;
        this.items = items;
        this.selectedKey = selectedKey;
        this.focusSearch = focusSearch;
    }

    @Override
    public void run() {
        // Ignore results of outdated requests
        if (activity.destroyed || requestId != activity.filterToken) {
            return;
        }
        // Assigns this list by reference, without copying it. The assignment must come before
        // notifyDataSetChanged so the adapter reads the new items.
        activity.visibleItems = items;
        activity.channelAdapter.notifyDataSetChanged();
        activity.contentCountText.setText("\u0627\u0644\u0645\u062d\u062a\u0648\u0649 \u00b7 " + activity.visibleItems.size());
        // Stays 0 when selectedKey is null or matches no id. Matching is against id, and the
        // first match wins.
        int selectedPosition = 0;
        if (selectedKey != null) {
            for (int index = 0; index < activity.visibleItems.size(); index++) {
                if (selectedKey.equals(
                        activity.visibleItems.get(index).id)) {
                    selectedPosition = index;
                    break;
                }
            }
        }
        // Runs even without a key, so an unmatched or absent key moves the list to its first row.
        activity.channelList.setSelection(selectedPosition);
        // channelPosition changes only when a key was given; if no id matched, it becomes 0.
        if (selectedKey != null) {
            activity.channelPosition = selectedPosition;
        }
        // When focusSearch is set, focus leaves the search field for the list. A
        // MainActivityAction of kind 3 is then posted to the list, so it runs on a later UI-loop
        // pass after these focus changes.
        if (focusSearch) {
            activity.searchField.clearFocus();
            activity.channelList.requestFocusFromTouch();
            activity.channelList.post(new MainActivityAction(activity, 3));
        }
        // An empty list always gets the no-match status. A non-empty list gets the item-count
        // status only while loadingBusy is false; otherwise the status text is left as it is.
        if (activity.visibleItems.isEmpty()) {
            activity.statusText.setText(
                    "\u0644\u0627 \u064a\u0648\u062c\u062f \u0645\u062d\u062a\u0648\u0649 \u0645\u0637\u0627\u0628\u0642 \u0644\u0647\u0630\u0627 \u0627\u0644\u0627\u062e\u062a\u064a\u0627\u0631");
        } else if (!activity.loadingBusy) {
            activity.statusText.setText("OK \u062a\u0634\u063a\u064a\u0644 \u00b7 \u2190 \u0627\u0644\u062a\u0635\u0646\u064a\u0641\u0627\u062a \u00b7 "
                    + activity.visibleItems.size() + " \u0639\u0646\u0635\u0631");
        }
    }
}
