/*
 * Shared focus listener for two buttons in one container: while either button holds focus the
 * container gets the activity's focus-ring foreground and 8 dp elevation, and otherwise both are
 * cleared.
 */
package app.ui;

import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pelnemex.pro.MainActivity;

public final class FocusChangeListener implements View.OnFocusChangeListener {

    public final MainActivity activity;

    public final Button firstButton;

    public final Button secondButton;

    public final FrameLayout container;

    public FocusChangeListener(MainActivity activity, Button firstButton, Button secondButton, FrameLayout container) {
        this.activity = activity;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.container = container;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        MainActivity ctx = activity;
        // Reads both buttons instead of the hasFocus argument, so the ring reflects the pair
        // rather than whichever button fired.
        boolean focused = firstButton.hasFocus() || secondButton.hasFocus();
        LayerDrawable bgFrag = focused ? ctx.focusRingDrawable() : null;
        container.setForeground(bgFrag);
        container.setElevation(focused ? ctx.dp(8.0f) : 0.0f);
    }
}
