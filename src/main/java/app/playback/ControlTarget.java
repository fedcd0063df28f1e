package app.playback;

import app.ui.ActivityCallbacks;
import app.ui.MiniPlayer;
import app.ui.StringSupplier;

/**
 * A kind and its target, shared by the overlay controls. Kind 3 (target MiniPlayer) is the aspect
 * button of the expanded mini player: get() moves its view to the next of the six resize steps
 * and returns the label. Kinds 4 (target AudioManager) and 5 (target Activity) are read by
 * BrightnessSeekListener, which sets the music volume or the window brightness.
 */
public final class ControlTarget implements StringSupplier {
    public final int kind;
    public final Object target;

    public ControlTarget(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Kind 3 only: the same six-step cycle as the main player's aspect button, on the mini player's view. */
    @Override
    public String get() {
        return ActivityCallbacks.cycleResize(((MiniPlayer) target).playerView);
    }
}
