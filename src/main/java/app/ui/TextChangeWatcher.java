/*
 * Routes each text edit to one of three reactions chosen by mode. For modes 0 and 1 the target is
 * read as MainActivity, and for any other mode as a TaskRunnable. Only onTextChanged does work.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelnemex.pro.MainActivity;

// Reacts to text changes: mode 0 updates the search query, 1 refilters channels, otherwise runs a task.
public final class TextChangeWatcher implements TextWatcher {
    public final int mode;
    public final Object target;

    public TextChangeWatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            // The query is trimmed and lower-cased with Locale.ROOT so matching doesn't vary with
            // the device locale; the category adapter is then notified so its rows are rebuilt
            // with the new query.
            case 0:
                ((MainActivity) target).searchQuery = s.toString().trim().toLowerCase(java.util.Locale.ROOT);
                ((MainActivity) target).categoryAdapter.notifyDataSetChanged();
                break;
            case 1:
                ((MainActivity) target).filterChannels(null, false);
                break;
            // Other modes run the task synchronously on every keystroke, on the thread delivering
            // the text change.
            default:
                ((TaskRunnable) target).run();
                break;
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override public void afterTextChanged(Editable s) { }
}
