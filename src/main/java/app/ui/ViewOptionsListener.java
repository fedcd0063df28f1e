package app.ui;

import android.content.Context;
import android.view.View;

import com.pelnemex.pro.MainActivity;
import com.pelnemex.pro.R;

/**
 * The library "⋮" popup (MenuClickListener action 5): item 0 shows or hides the item names, item 1
 * opens the sort choice. Both settings live in the "display" preferences per section slot, the
 * same keys MainActivity.hideNames() and filterChannels read.
 */
public final class ViewOptionsListener implements IntCallback {
    public final MainActivity activity;
    /** The "⋮" button; the sort popup opens at the same place. */
    public final View anchor;
    /** Which options menu built this listener; 1 is the library view options, the only one built. */
    public final int kind;

    public ViewOptionsListener(MainActivity activity, View anchor, int kind) {
        this.activity = activity;
        this.anchor = anchor;
        this.kind = kind;
    }

    @Override
    public void accept(int i) {
        MainActivity m = activity;
        if (i == 0) {
            // Flips the flag hideNames() reads, then redraws: the adapters read it per row, and a new
            // layout lets GridColumnAdjuster recompute the columns for the new row height.
            m.getSharedPreferences("display", Context.MODE_PRIVATE).edit()
                    .putBoolean("hide_names_" + (String) m.account.slot, !m.hideNames()).apply();
            if (m.channelAdapter != null) m.channelAdapter.notifyDataSetChanged();
            if (m.channelList != null) m.channelList.requestLayout();
        } else {
            // ActivityCallbacks mode 1 stores default/az/za as "sort_<slot>" and filters again.
            m.showPopupMenu(anchor,
                    new String[]{"الترتيب الافتراضي", "من أ إلى ي", "من ي إلى أ"},
                    new int[]{R.drawable.menu_sort, R.drawable.menu_sort, R.drawable.menu_sort},
                    new ActivityCallbacks(m, 1));
        }
    }
}
