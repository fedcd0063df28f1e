package app.playback;

import androidx.media3.ui.AspectRatioFrameLayout;

import app.ui.MiniPlayer;
import app.ui.StringSupplier;

import com.pelnemex.pro.R;
import com.pelnemex.pro.SharkPlayerView;

/**
 * A kind and its target, shared by the overlay controls. Kind 3 (target MiniPlayer) is the aspect
 * button of the expanded mini player: get() moves its view to the next of the six resize steps
 * and returns the label. Kinds 4 (target AudioManager) and 5 (target Activity) are read by
 * BrightnessSeekListener, which sets the music volume or the window brightness.
 */
public final class PlaybackState implements StringSupplier {
    public final int kind;
    public final Object target;

    public PlaybackState(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 3 only; the same cycle as the main player's ActivityCallbacks: index 1 zooms, 3 fills,
     * the others fit.
     */
    @Override
    public String get() {
        SharkPlayerView view = ((MiniPlayer) target).playerView;
        int i = (view.resizeIndex + 1) % SharkPlayerView.RESIZE_LABELS.length;
        view.resizeIndex = i;
        view.setResizeMode(i == 1 ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM : i == 3 ? AspectRatioFrameLayout.RESIZE_MODE_FILL : AspectRatioFrameLayout.RESIZE_MODE_FIT);
        AspectRatioFrameLayout frame = view.findViewById(R.id.exo_content_frame);
        if (frame != null) view.refreshLayout(frame);
        return SharkPlayerView.RESIZE_LABELS[i];
    }
}
