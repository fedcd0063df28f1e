/*
 * Touch listener that requests focus for the touched view on ACTION_DOWN (action 0) and always
 * returns false, so the touch is not consumed and the view's normal click and scroll handling
 * still runs afterwards.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class FocusOnTouchListener implements View.OnTouchListener {
    public final int mode;

    public FocusOnTouchListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                if (motionEvent.getAction() == 0) {
                    view.requestFocus();
                }
                return false;
            default:
                if (motionEvent.getAction() == 0) {
                    view.requestFocus();
                }
                return false;
        }
    }
}
