package app.sorting;

import app.ui.Channel;

import java.util.Comparator;

/**
 * Orders catalog items. Kind 2 sorts by name A to Z and kind 3 Z to A (both ignoring case); kind 5
 * puts the most recently added first ("@recent").
 */
public final class ItemComparator implements Comparator<Channel> {
    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Channel left, Channel right) {
        switch (kind) {
            case 2:
                return left.name.compareToIgnoreCase(right.name);
            case 3:
                return right.name.compareToIgnoreCase(left.name);
            default:
                return Long.compare(right.addedAt, left.addedAt);
        }
    }
}
