/*
 * Handles touches on the mini player. While it is not expanded, a drag moves it, a short tap
 * enters fullscreen and a release over the close label runs onTapAction. Once it is expanded,
 * events go to the PlayerController's gesture detector. Drag state lives in the shared MiniPlayer,
 * and ACTION_DOWN must come first because it records the starting point that later moves are
 * measured from.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class DragTouchListener implements View.OnTouchListener {
    public final MiniPlayer dragState;
    public final MainActivityAction onTapAction;

    public DragTouchListener(MiniPlayer state, MainActivityAction doubleTapAction) {
        dragState = state;
        onTapAction = doubleTapAction;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MiniPlayer s = dragState;
        View closeLabel = s.closeLabel;
        View root = s.root;
        // Returning false leaves the event unconsumed while the player is focused or its siblings
        // are hidden.
        if (s.playerFocused || s.siblingsHidden) return false;
        if (!s.expanded) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN -> {
                    s.touchDownX = event.getRawX();
                    s.touchDownY = event.getRawY();
                    s.lastTouchX = root.getTranslationX();
                    s.lastTouchY = root.getTranslationY();
                }
                case MotionEvent.ACTION_MOVE -> {
                    float dx = event.getRawX() - s.touchDownX;
                    float dy = event.getRawY() - s.touchDownY;
                    // Movement is measured as |dx| + |dy| against 8dp. For example, 5dp and 4dp
                    // (9dp) counts as a drag, while 3dp and 4dp (7dp) does not.
                    boolean dragging = Math.abs(dy) + Math.abs(dx) > s.dp(8);
                    if (dragging) {
                        closeLabel.setVisibility(View.VISIBLE);
                        // The new position is the translation at touch-down plus the finger
                        // offset, so the view follows the finger without a jump.
                        s.dragTo(s.lastTouchX + dx, s.lastTouchY + dy);
                        closeLabel.bringToFront();
                        s.setHighlighted(s.isOverlappingLabel());
                    }
                }
                case MotionEvent.ACTION_UP -> {
                    float distance = Math.abs(event.getRawY() - s.touchDownY) + Math.abs(event.getRawX() - s.touchDownX);
                    // Released over the close label
                    boolean closing = closeLabel.isShown() && s.isOverlappingLabel();
                    // closing is computed before the label is hidden, because isShown would be
                    // false afterwards.
                    s.setHighlighted(false);
                    closeLabel.setVisibility(View.GONE);
                    if (closing) onTapAction.run();
                    else if (distance < s.dp(8)) s.enterFullscreen();
                    else {
                        // The translation at the end of a drag is saved as the resting position.
                        s.savedTranslationX = root.getTranslationX();
                        s.savedTranslationY = root.getTranslationY();
                    }
                }
                case MotionEvent.ACTION_CANCEL -> {
                    s.setHighlighted(false);
                    closeLabel.setVisibility(View.GONE);
                    s.savedTranslationX = root.getTranslationX();
                    s.savedTranslationY = root.getTranslationY();
                }
                default -> {
                }
            }
            // Consuming every event in this mode keeps the rest of the gesture coming to this
            // listener after ACTION_DOWN.
            return true;
        }
        PlayerController m = s.transition;
        if (m != null) {
            GestureDetector detector = m.gestureDetector;
            if (detector == null) return false;
            detector.onTouchEvent(event);
            return true;
        }

        return false;
    }
}
