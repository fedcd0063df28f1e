package app.ui;

import android.view.ViewTreeObserver;

import com.pelnemex.pro.MainActivity;

/**
 * Updates the mini player's position on every global layout pass.
 */
public final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final MainActivity activity;

    public LayoutReadyListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * This runs on every layout pass, not just the first, so the mini player follows later size
     * and position changes.
     */
    @Override
    public void onGlobalLayout() {
        activity.updateMiniPlayerPosition();
    }
}
