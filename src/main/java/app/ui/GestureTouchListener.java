package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelnemex.pro.MainActivity;

/**
 * Touch forwarding. While the player is active, hands touch events to the
 * overlay's gesture detector and consumes them.
 */
public final class GestureTouchListener implements View.OnTouchListener {
    private final MainActivity activity;

    public GestureTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(android.view.View v, MotionEvent event) {
        MainActivity a = activity;
        // All three checks are needed because the overlay and its detector can be null. When any
        // check fails, false lets the view handle the touch normally.
        if (a.playerActive && a.overlay != null && a.overlay.gestureDetector != null) {
            GestureDetector detector = a.overlay.gestureDetector;
            detector.onTouchEvent(event);
            // The event is consumed whatever the detector returns, so the view underneath never
            // sees it while the player is active.
            return true;
        }
        return false;
    }
}
