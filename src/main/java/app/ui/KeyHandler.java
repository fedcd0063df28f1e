/*
 * Handles keys by kind. Kind 0 serves the search field: enter or center shows the soft keyboard on
 * release. Any other kind serves the player timeline: left and right seek by ten seconds when the
 * bar has focus, controls are unlocked, and the content is a seekable series.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;


import com.pelnemex.pro.MainActivity;

/** Key handlers for the search field and the player's timeline, selected by kind. */
public final class KeyHandler implements View.OnKeyListener {
    public final int kind;
    public final Object target;
    public KeyHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0 -> { MainActivity m = (MainActivity) target;
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        InputMethodManager input = (InputMethodManager) m.getSystemService(Context.INPUT_METHOD_SERVICE);
                        input.showSoftInput(m.searchField, InputMethodManager.SHOW_IMPLICIT);
                    }
                    // Both down and up are consumed so the press goes no further, while the
                    // keyboard opens only on release.
                    return true;
                }
                return false; }
            default -> { PlayerController c = (PlayerController) target;
                boolean adjust = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
                // All conditions must hold; otherwise false lets the key move focus as usual.
                if (c.timelineBar.hasFocus() && !c.locked && c.isSeriesContent() && c.player.isCurrentMediaItemSeekable() && adjust) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Each down event, repeats included, seeks 10,000 ms, forward for right
                        // and back for left.
                        c.seekBy(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 10_000L : -10_000L);
                        c.showControls();
                    }
                    else if (event.getAction() == KeyEvent.ACTION_UP) c.showControls();
                    return true;
                }
                return false; }
        }
    }

}
