package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelnemex.pro.MainActivity;

/** Focus listener shared by the search field (kind 0) and the mini player (other kinds). */
public final class FocusChangeHandler implements View.OnFocusChangeListener {
    /**
     * 0 means the target must be a MainActivity, and any other value means a MiniPlayer. A
     * mismatch throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public FocusChangeHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
        case 0: {
            // Hide the soft keyboard when this view gains focus.
            final MainActivity act = (MainActivity) target;
            if (hasFocus) {
                if (act.searchField != null) {
                    ((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(act.searchField.getWindowToken(), 0);
                }
            }
            return;
        }
        default: {
        // Mini player: scale up while focused.
        final MiniPlayer h = (MiniPlayer) target;
        final View root = h.root;
        // An expanded mini player keeps its style and scale. Only the collapsed one reacts to
        // focus.
        if (h.expanded) return;
        h.applyStyle(false);
        // It grows by 4% while focused, and 1f restores the normal size.
        root.setScaleX(hasFocus ? 1.04f : 1f);
        root.setScaleY(hasFocus ? 1.04f : 1f);
        }
        }
    }
}
