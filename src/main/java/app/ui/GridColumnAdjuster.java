/*
 * Recomputes a GridView's column count on each layout change so that two rows of cells fit its
 * padded height. A changed count is applied, and the activity's channel adapter, if present, is
 * notified so the cells rebind.
 */
package app.ui;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.pelnemex.pro.MainActivity;

public final class GridColumnAdjuster implements View.OnLayoutChangeListener {
    public final MainActivity activity;
    public final GridView gridView;

    public GridColumnAdjuster(MainActivity activity, GridView gridView) {
        this.activity = activity;
        this.gridView = gridView;
    }

    // Picks the column count from the space available for two rows of cells.
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int gridHeight = (gridView.getHeight() - gridView.getPaddingTop()) - gridView.getPaddingBottom();
        int gridWidth = (gridView.getWidth() - gridView.getPaddingLeft()) - gridView.getPaddingRight();
        if (gridHeight > 0 && gridWidth > 0) {
            // Takes half the height less a 6dp gap, minus 26dp for names unless they are hidden.
            int rowHeight = ((gridHeight - activity.dp(6.0f)) / 2) - (activity.hideNames() ? 0 : activity.dp(26.0f));
            // Cell width is two thirds of the row height less 3dp, and at least 28dp.
            int cellWidth = Math.max(activity.dp(28.0f), (int) ((rowHeight - activity.dp(3.0f)) / 1.5f));
            // Adding one 6dp gap to both sides counts the gaps between cells; the result is
            // rounded up and never below two.
            int columnCount = Math.max(2, (int) Math.ceil((double) (gridWidth + activity.dp(6.0f)) / (cellWidth + activity.dp(6.0f))));
            if (gridView.getNumColumns() != columnCount) {
                gridView.setNumColumns(columnCount);
                BaseAdapter baseAdapter = activity.channelAdapter;
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
