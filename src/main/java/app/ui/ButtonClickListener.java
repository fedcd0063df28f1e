package app.ui;

import android.view.View;

/**
 * Click listener chosen by kind. Kind 4 (the overlay buttons of PlayerController.createTextButton,
 * target the controller) runs the button's action.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final Object target;
    public final Object arg;
    public final int kind;

    public ButtonClickListener(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            default:
                ((Runnable) arg).run();
                break;
        }
    }
}
