/*
 * Maps taps on the player to PlayerController actions. A double tap seeks ten seconds in the
 * direction of the half that was touched. A single tap closes an open list panel or toggles the
 * controls.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// Touch gestures on the player surface: double tap seeks, single tap toggles the controls.
public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final PlayerController controller;

    public PlayerGestureListener(PlayerController owner) {
        this.controller = owner;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true for the down event lets GestureDetector go on to report the taps.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        PlayerController owner = controller;
        if (owner.released) return true;
        if (owner.listPanel != null) {
            owner.handleBack();
            return true;
        }
        if (owner.topBar.getVisibility() == View.VISIBLE) owner.setControlsVisible(false);
        else owner.showControls();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        PlayerController owner = controller;
        if (owner.released || owner.locked || owner.listPanel != null) return true;
        float screenW = owner.root.getWidth();
        // On a 1920-wide view, x=960 seeks +10000 ms and x=959 seeks -10000 ms.
        owner.seekBy(e.getX() >= screenW / 2 ? 10_000L : -10_000L);
        return true;
    }
}
