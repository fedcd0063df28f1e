/*
 * Fills the root layout of a StackedDialog from top to bottom: a header with the title and a back
 * button, one content area, then a right-aligned row of action buttons. Callers set the public
 * fields and add buttons, then call buildAndShow or buildContent. The click handlers created here
 * hold this builder, so they read its fields and listeners at click time. Each call to
 * buildContent appends a full set of views to the same stack root.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnemex.pro.R;

import app.audio.ValueTask;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects dialog settings in public fields, then lays them out in the one StackedDialog made by
 * the constructor. The content area comes from the first field that is set, checked in this order:
 * message, items with iconIds, items, view. If none is set, an empty spacer is used.
 */
public final class DialogBuilder {

    public final StackedDialog stack;
    /**
     * Insertion order is kept, so buttons appear in the row in the order they were first added.
     */
    public final LinkedHashMap<Integer, String> buttonLabels = new LinkedHashMap<>();
    public final HashMap<Integer, DialogInterface.OnClickListener> buttonListeners = new HashMap<>();
    public String title = "";
    public String message;
    public String[] items;
    public int[] iconIds;
    /**
     * -1 means no selection. The list layout clamps it to 0.
     */
    public int selectedIndex = -1;
    public View view;
    /**
     * The one item-click listener, used by the icon-grid buttons and the list rows alike.
     */
    public DialogInterface.OnClickListener listener;

    public DialogBuilder(Activity activity) { stack = new StackedDialog(activity); }

    /**
     * Adding an id again replaces its label and listener but keeps the position it was first given
     * in the row.
     */
    public final void addButton(int id, String label, DialogInterface.OnClickListener listener) { buttonLabels.put(id, label); buttonListeners.put(id, listener); }
    public final StackedDialog buildAndShow() { StackedDialog dialog = buildContent(); dialog.show(); return dialog; }

    public final StackedDialog buildContent() {
        Context c = stack.activity;
        View customView = view;
        LinearLayout header = new LinearLayout(c);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleText = new TextView(c);
        titleText.setText(title);
        titleText.setTextSize(22);
        titleText.setTextColor(Color.WHITE);
        header.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The back button closes the stack through DialogDismissTask code 1.
        Button back = StackedDialog.createButton(stack, "→", new DialogDismissTask(stack, 1));
        back.setContentDescription("رجوع");
        header.addView(back, new LinearLayout.LayoutParams(stack.dp(56), stack.dp(48)));
        // The header is 56 dp tall. The title takes the remaining width (weight 1), beside a 56x48
        // dp back button.
        stack.root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, stack.dp(56)));
        if (message != null) {
            ScrollView scroll = new ScrollView(c);
            TextView body = new TextView(c);
            body.setText(message);
            body.setTextColor(Color.WHITE);
            body.setTextSize(18);
            body.setPadding(stack.dp(12), stack.dp(20), stack.dp(12), stack.dp(20));
            scroll.addView(body);
            // Every content area uses height 0 with weight 1, so it fills the space between the
            // header and the button row.
            stack.root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        } else if (items != null && iconIds != null) {
            ScrollView scroll = new ScrollView(c);
            GridLayout grid = new GridLayout(c);
            // Grid of icon buttons: one to three columns, sized from the screen width in dp
            int dialogWidth = (int) (c.getResources().getDisplayMetrics().widthPixels / c.getResources().getDisplayMetrics().density) - 40;
            int columns = Math.max(1, Math.min(3, dialogWidth / 150));
            grid.setColumnCount(columns);
            for (int i = 0; i < items.length; i++) {
                Button button = new Button(c);
                button.setText(items[i]);
                button.setTextSize(14);
                button.setTextColor(Color.WHITE);
                button.setAllCaps(false);
                button.setContentDescription(items[i]);
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{android.R.attr.state_focused}, c.getDrawable(R.drawable.settings_box_focus));
                background.addState(new int[]{android.R.attr.state_pressed}, c.getDrawable(R.drawable.settings_box_focus));
                background.addState(new int[]{}, c.getDrawable(R.drawable.settings_box));
                button.setBackground(background);
                // iconIds must be at least as long as items. Each icon is scaled to 40x40 dp and
                // drawn above its label.
                Drawable icon = c.getDrawable(iconIds[i]);
                icon.setBounds(0, 0, stack.dp(40), stack.dp(40));
                button.setCompoundDrawables(null, icon, null, null);
                button.setPadding(stack.dp(8), stack.dp(18), stack.dp(8), stack.dp(10));
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = stack.dp((dialogWidth / columns) - 12);
                params.height = stack.dp(125);
                params.setMargins(stack.dp(6), stack.dp(6), stack.dp(6), stack.dp(6));
                grid.addView(button, params);
                // A click passes the item index with code 2 to DialogClickHandler, which reaches
                // the listener field through this builder.
                button.setOnClickListener(new DialogClickHandler(i, 2, this));
            }
            scroll.addView(grid);
            stack.root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        } else if (items != null) {
            ListView listView = new ListView(c);
            stack.listView = listView;
            // The stack keeps the list and the starting row, with -1 clamped to 0.
            stack.selectedIndex = Math.max(0, selectedIndex);
            listView.setFocusable(true);
            listView.setFocusableInTouchMode(true);
            listView.setItemsCanFocus(false);
            // Rows never take focus themselves. The ListView keeps focus and the colored selector
            // marks the current row, so key navigation moves the selection.
            listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            listView.setAdapter(new ChoiceAdapter(this, c, items));
            listView.setSelector(new ColorDrawable(0xff386078));
            listView.setOnItemClickListener(new PositionClickListener(3, this));
            stack.root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        } else if (customView != null) {
            // styleViews runs before the view is placed, whichever layout branch follows.
            StackedDialog.styleViews(customView);
            // A ProgressBar is centered at 48x48 dp. An EditText keeps a fixed 56 dp height with
            // an empty weighted spacer below, so it stays at the top. Any other view fills the
            // whole area.
            if (customView instanceof ProgressBar) {
                FrameLayout wrap = new FrameLayout(c);
                wrap.addView(customView, new FrameLayout.LayoutParams(
                        stack.dp(48), stack.dp(48), Gravity.CENTER));
                stack.root.addView(wrap, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            } else if (customView instanceof EditText) {
                stack.root.addView(customView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, stack.dp(56)));
                stack.root.addView(new View(c), new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            } else {
                stack.root.addView(customView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
        } else {
            // When no content field is set, a spacer still pushes the button row to the bottom.
            stack.root.addView(new View(c), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        LinearLayout buttons = new LinearLayout(c);
        buttons.setGravity(Gravity.RIGHT);
        for (Map.Entry<Integer, String> entry : buttonLabels.entrySet()) {
            int which = entry.getKey();
            // Each click goes through a ValueTask carrying the button id and code 3. stack.extras
            // maps that id to its Button, so others can find it later.
            Button button = StackedDialog.createButton(stack, entry.getValue(), new ValueTask(which, 3, this));
            stack.extras.put(which, button);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, stack.dp(48));
            params.setMargins(stack.dp(8), stack.dp(8), 0, 0);
            buttons.addView(button, params);
        }
        stack.root.addView(buttons);
        return stack;
    }
}
