/*
 * Routes MainActivity actions by a mode number. As an int callback, mode 0 maps a menu index to
 * home, settings or logout, and any other mode stores a sort choice for the current account slot
 * and reruns the channel filter. As a string supplier, it advances the main player's resize mode
 * and returns the new label. play restores a catalog section and selects a saved channel in it.
 */
package app.ui;

import android.content.Context;

import androidx.media3.ui.AspectRatioFrameLayout;

import com.pelnemex.pro.MainActivity;
import com.pelnemex.pro.R;
import com.pelnemex.pro.SharkPlayerView;

/** Callbacks bound to MainActivity; the mode picks the menu action or the sort choice in accept. */
public final class ActivityCallbacks implements IntCallback, StringSupplier {
    public final int mode;
    public final MainActivity activity;
    public ActivityCallbacks(MainActivity target, int mode) {
        this.mode = mode;
        this.activity = target;
    }

    /**
     * Dialogs are dismissed first, then the catalog is cached under the channel's type and its
     * section opened. If the saved channel is not in the list, indexOf gives -1 and Math.max turns
     * that into 0, so the first item is activated.
     */
    public void play(Channel saved, Catalog loaded) {
        MainActivity m = activity;
            StackedDialog.dismissAll(m);
            m.sessionCache.put(saved.type, loaded);
            m.openSection(saved.type, loaded);
            m.activateItem(Math.max(0, loaded.channels.indexOf(saved)));
    }

    private void two(int i) {
        MainActivity m = activity;
            // Index 0 closes the details pane before showing home, 1 opens settings, and any other
            // index, negative ones included, logs out.
            if (i == 0) {
                m.closeDetails();
                m.showHome();
            } else if (i == 1) m.showSettings();
            else m.logout();
    }

    private void three(int i) {
        MainActivity m = activity;
            // The index selects from this array, so only 0 to 2 are valid and other values throw.
            // The key carries the account slot, so each slot keeps its own order; for example,
            // slot "2" with i = 1 stores "az" under "sort_2", and the refilter shows it.
            String[] values = {"default", "az", "za"};
            m.getSharedPreferences("display", Context.MODE_PRIVATE).edit().putString("sort_" + (String) m.account.slot, values[i]).apply();
            m.filterChannels(null, false);
    }

    /**
     * Mode 0 handles the menu and every other mode handles the sort choice.
     */
    @Override public void accept(int i) {
        switch (mode) {
            case 0 -> two(i);
            default -> three(i);
        }
    }

    private String zero() {
        return cycleResize((SharkPlayerView) activity.playerView);
    }

    /** The aspect button's step on a player view (the main one here, the mini player's in ControlTarget 3). */
    public static String cycleResize(SharkPlayerView view) {
            // Cycles through the six resize labels.
            int i = (view.resizeIndex + 1) % 6;
            // The index wraps modulo 6, so after 5 comes 0. It is stored on the view so the next
            // press continues from it.
            view.resizeIndex = i;
            // Only index 1 zooms and index 3 fills. Indexes 0, 2, 4 and 5 all use fit, so several
            // labels share one mode.
            view.setResizeMode(i == 1 ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM : i == 3 ? AspectRatioFrameLayout.RESIZE_MODE_FILL : AspectRatioFrameLayout.RESIZE_MODE_FIT);
            AspectRatioFrameLayout frame = view.findViewById(R.id.exo_content_frame);
            // The layout is refreshed only when the content frame is present.
            if (frame != null) view.refreshLayout(frame);
            // RESIZE_LABELS must hold at least six entries for every index to resolve.
            return SharkPlayerView.RESIZE_LABELS[i];
    }

    @Override public String get() {
        return zero();
    }

}
