/*
 * Orders Channel items in one of two ways, fixed by the constructor used: by each item's position
 * in a given key list, or by a q0.y_2 score with higher values first. The mode field records the
 * choice, and key holds the list or the scorer.
 */
package app.ui;

import com.pelnemex.pro.MainActivity;

import java.util.ArrayList;
import java.util.Comparator;

public final class ChannelComparator implements Comparator {
    public final int mode;
    public final Object key;

    public ChannelComparator(MainActivity a, ArrayList order) {
        mode = 0;
        key = order;
    }

    public ChannelComparator(q0.y_2 scorer) {
        mode = 1;
        key = scorer;
    }
    @Override
    public int compare(Object left, Object right) {
        switch (mode) {
            case 0:
                    // A key that is not in the list gets indexOf -1, so unlisted items sort before
                    // every listed one.
                    return Integer.compare(
                            ((ArrayList) key).indexOf(MainActivity.itemKey((Channel) left)),
                            ((ArrayList) key).indexOf(MainActivity.itemKey((Channel) right)));
            default:
                    // Right minus left puts larger c values first; for example, an item scoring 7
                    // comes before one scoring 3.
                    return ((q0.y_2) key).c(right) - ((q0.y_2) key).c(left);
        }
    }
}
