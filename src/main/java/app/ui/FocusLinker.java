package app.ui;

import android.view.View;
import android.widget.Button;

public final class FocusLinker implements View.OnFocusChangeListener {
	public final Button upButton;
	public final View downView;
	public FocusLinker(Button a, View b) {
		upButton = a;
		downView = b;
	}
	@Override
	public final void onFocusChange(View v, boolean f) {
	if (!f) return;
	upButton.setNextFocusUpId(v.getId());
	downView.setNextFocusDownId(v.getId());
	}
}
