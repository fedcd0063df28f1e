/*
 * When a view gains focus, it becomes the up target of the button and the down target of the other
 * view, so D-pad moves return to it.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

public final class FocusLinker implements View.OnFocusChangeListener {
	public final Button upButton;
	public final View downView;
	public FocusLinker(Button upButton, View downView) {
		this.upButton = upButton;
		this.downView = downView;
	}
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
	if (!hasFocus) return;
	upButton.setNextFocusUpId(v.getId());
	downView.setNextFocusDownId(v.getId());
	}
}
