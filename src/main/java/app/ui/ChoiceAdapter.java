/*
 * Renders a single-choice list whose row text and check mark come from the owner's items and
 * selectedIndex, not from the array handed to the superclass. Each row is a white, 17sp TextView
 * at least 48dp tall.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

// Single-choice list rows; the selected row is marked with a check.
public final class ChoiceAdapter extends ArrayAdapter {
    public final DialogBuilder owner;

    public ChoiceAdapter(final DialogBuilder owner, final Context context, final String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.owner = owner;
    }

    @Override
    public View getView(int p, View cv, ViewGroup par) {
        // The superclass inflates or recycles the built-in one-line row, whose root is a TextView,
        // so the cast holds; p must be a valid index into owner.items.
        TextView t = (TextView)super.getView(p, cv, par);
        // Rows are made non-focusable so they don't take focus or clicks away from the list
        // itself.
        t.setFocusable(false); t.setFocusableInTouchMode(false); t.setTextColor(Color.WHITE); t.setTextSize(17); t.setContentDescription(this.owner.items[p]); t.setText((p == this.owner.selectedIndex ? "✓  " : "") + this.owner.items[p]); t.setMinHeight(this.owner.stack.dp(48));
        return t;
    }
}
