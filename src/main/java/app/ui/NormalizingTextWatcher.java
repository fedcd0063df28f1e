/*
 * Rewrites the edited text into TextNormalizer's form after each change.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

/** A text watcher that keeps its text normalized as the user types. */
public final class NormalizingTextWatcher implements TextWatcher {

    /**
     * True only while this watcher replaces the text, so the change that replacement fires does
     * not re-enter.
     */
    public boolean updating;

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override public void afterTextChanged(Editable s) {
        if (updating) return;
        String normalized = TextNormalizer.normalize(s);
        // Already-normalized text is left untouched, so no further change event is fired.
        if (!normalized.contentEquals(s)) {
            updating = true;
            s.replace(0, s.length(), normalized);
            updating = false;
        }
    }
}
