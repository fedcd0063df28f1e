/*
 * On any editor action, whatever actionId or event, hides the keyboard, focuses the channel list,
 * selects its first row and consumes the action by returning true.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelnemex.pro.MainActivity;

/** Hides the keyboard and moves focus to the top of the channel list when search is submitted. */
public final class SearchEditorListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;
    public SearchEditorListener(MainActivity target) {
        this.activity = target;
    }
    @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        MainActivity m = activity;
        InputMethodManager input = (InputMethodManager) m.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(m.searchField.getWindowToken(), 0);
            // Focus is requested from touch before selecting so row 0 can take focus in touch mode
            // as well.
            m.channelList.requestFocusFromTouch();
            m.channelList.setSelection(0);
            return true;
    }

}
