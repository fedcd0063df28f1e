/*
 * Shows an ExoPlayer in a small bordered window pinned to the top-right of a FrameLayout, where it
 * can be dragged within the container, expanded to fill it, and removed. The constructor builds
 * the window and calls attachView, which places a separate close label at the bottom centre of the
 * container and adds the window after it. enterFullscreen and setSiblingsHidden both stretch the
 * window over the container, and the latter also hides every other child. exitFullscreen shrinks
 * it back and releases the PlayerController created on entry. The boolean fields are shared state
 * that let several of these calls return early when repeated, and after release, attachView does
 * nothing.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.pelnemex.pro.MainActivity;
import com.pelnemex.pro.R;
import com.pelnemex.pro.SharkPlayerView;

import java.util.HashMap;
import java.util.Map;

import app.playback.ControlTarget;

public final class MiniPlayer {
    public final MainActivity activity;
    public final FrameLayout container;
    public final ExoPlayer player;
    public final String mediaUrl;
    public final FrameLayout root;
    public final SharkPlayerView playerView;
    public final Button closeButton;
    public final TextView closeLabel;
    /**
     * Maps each container child hidden by setSiblingsHidden(true) to the visibility it had before,
     * so children that were INVISIBLE or GONE come back exactly as they were.
     */
    public final HashMap<View, Integer> hiddenViews = new HashMap<>();
    /**
     * Run only by exitFullscreen(true); until a caller replaces it, it does nothing.
     */
    public Runnable onDismiss = new NoOpRunnable(1);
    /**
     * Non-null only after enterFullscreen; exitFullscreen and release release it and set it back
     * to null.
     */
    public PlayerController transition;
    /**
     * Set by release and never cleared, so a released window cannot be attached again.
     */
    public boolean released;
    public boolean expanded;
    public boolean highlighted;
    public boolean siblingsHidden;
    /**
     * When true, entering fullscreen moves focus to the episodes button, and leaving it shows the
     * close button and focuses the player view.
     */
    public boolean playerFocused;
    /**
     * Translation the mini window had just before enterFullscreen set it to zero.
     */
    public float savedTranslationX;
    public float savedTranslationY;
    public float touchDownX;
    public float touchDownY;
    public float lastTouchX;
    public float lastTouchY;

    public MiniPlayer(
            MainActivity activity,
            FrameLayout container,
            ExoPlayer player,
            String mediaUrl,
            MainActivityAction dismiss
    ) {
        this.activity = activity;
        this.container = container;
        this.player = player;
        this.mediaUrl = mediaUrl;

        root = new FrameLayout(activity);
        applyStyle(false);
        root.setTag("mini-player");

        // Inflated without a parent, so its layout params come from the addView call below.
        playerView = (SharkPlayerView) activity.getLayoutInflater().inflate(R.layout.stable_player, null);
        playerView.setUseController(false);
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);
        root.addView(playerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        closeButton = new Button(activity);
        closeButton.setText("×");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(0xBB222222);
        closeButton.setContentDescription("إغلاق الفيديو");
        // Action code 1 makes the click run the dismiss action directly.
        closeButton.setOnClickListener(new ActionClickListener(1, dismiss));
        root.addView(closeButton, new FrameLayout.LayoutParams(dp(40), dp(36), Gravity.TOP | Gravity.RIGHT));
        // Hidden at first; exitFullscreen shows it, but only while playerFocused is true.
        closeButton.setVisibility(View.GONE);

        // The label is not a child of root. attachView adds it to the container itself, so it
        // stays at the bottom centre while the window moves.
        closeLabel = new TextView(activity);
        closeLabel.setText("إغلاق");
        closeLabel.setTextColor(Color.WHITE);
        closeLabel.setTextSize(20);
        closeLabel.setGravity(Gravity.CENTER);
        GradientDrawable labelBackground = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xF02B3445, 0xF0121926}
        );
        labelBackground.setCornerRadius(dp(14));
        labelBackground.setStroke(dp(2), 0xFF21B9EC);
        closeLabel.setBackground(labelBackground);
        closeLabel.setElevation(dp(12));
        closeLabel.setVisibility(View.GONE);

        // Touch handling on the video surface is delegated to DragTouchListener, which receives
        // this window and the same dismiss action.
        playerView.setOnTouchListener(new DragTouchListener(this, dismiss));
        attachView();
    }

    /**
     * Restores the siblings before setting the released flag, then releases the fullscreen
     * controller, detaches the player from the view and removes both views from the container. A
     * second call returns at once. The ExoPlayer itself is not released here.
     */
    public final void release() {
        if (released) {
            return;
        }
        if (siblingsHidden) {
            setSiblingsHidden(false);
        }
        released = true;
        if (transition != null) {
            transition.release();
            transition = null;
        }
        playerView.setPlayer(null);
        container.removeView(root);
        container.removeView(closeLabel);
    }

    public final void attachView() {
        if (released) {
            return;
        }
        // When both views are already in the container, the window is only raised above its
        // siblings.
        if (root.getParent() == container && closeLabel.getParent() == container) {
            root.bringToFront();
            return;
        }
        // A view can have only one parent, so each view is detached from its current parent before
        // being added.
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        if (closeLabel.getParent() != null) {
            ((ViewGroup) closeLabel.getParent()).removeView(closeLabel);
        }
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(
                dp(112), dp(52), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        );
        labelParams.bottomMargin = dp(16);
        // The label is added before the window, so the window comes later in the container's child
        // order.
        container.addView(closeLabel, labelParams);
        container.addView(root, createMiniParams());
        // Queued on the window's message queue, so it runs only after the window has been added.
        root.post(new DelayedTask(this, 0));
    }

    /**
     * Returns a fresh 220 by 124 dp box at the top-right, with margins of 12, 42, 12 and 12 dp. At
     * density 2 that is 440 by 248 px with an 84 px top margin.
     */
    public final FrameLayout.LayoutParams createMiniParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(220), dp(124), Gravity.TOP | Gravity.RIGHT);
        params.setMargins(dp(12), dp(42), dp(12), dp(12));
        return params;
    }

    public final void enterFullscreen() {
        if (expanded) {
            return;
        }
        expanded = true;
        TextNormalizer.applyFullscreen(activity, playerView, true);
        root.setScaleX(1f);
        root.setScaleY(1f);
        applyStyle(true);
        // The drag offset is saved and then cleared, because an offset left on a full-size window
        // would shift it out of the container.
        savedTranslationX = root.getTranslationX();
        savedTranslationY = root.getTranslationY();
        root.setTranslationX(0f);
        root.setTranslationY(0f);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        refreshLayout();
        root.bringToFront();
        // A player stopped by an error is prepared again, and one that has ended is rewound to the
        // start, before play() is called.
        if (player.getPlayerError() != null) {
            player.prepare();
        }
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(0L);
        }
        player.play();
        closeButton.setVisibility(View.GONE);
        // A new controller is created on each entry. Its callbacks reach this window through
        // DelayedTask codes 3 and 4 and ControlTarget code 3.
        transition = new PlayerController(
                activity,
                player,
                root,
                mediaUrl,
                new DelayedTask(this, 3),
                new DelayedTask(this, 3),
                new DelayedTask(this, 4),
                new ControlTarget(3, this),
                new NoOpRunnable(1),
                new NoOpRunnable(1)
        );
        transition.showControls();
        if (playerFocused) {
            transition.episodesButton.requestFocus();
        }
    }

    /**
     * Not guarded by expanded, so setSiblingsHidden(false) can use it to restore the mini layout
     * from any state. Passing true also runs onDismiss.
     */
    public final void exitFullscreen(boolean stopVideo) {
        if (transition != null) {
            transition.release();
            transition = null;
        }
        expanded = false;
        TextNormalizer.applyFullscreen(activity, playerView, false);
        applyStyle(false);
        root.setLayoutParams(createMiniParams());
        root.post(new DelayedTask(this, 1));
        refreshLayout();
        closeButton.setVisibility(playerFocused ? View.VISIBLE : View.GONE);
        if (playerFocused) {
            playerView.requestFocus();
        }
        if (stopVideo) {
            onDismiss.run();
        }
    }

    // Moves the mini player, keeping it inside the container bounds.
    public final void dragTo(float targetX, float targetY) {
        // Translation is measured from the laid-out position, so the limits come from the current
        // edges. For example, a container width of 1080 with the window laid out from 600 to 1040
        // gives x limits of -600 and 40, so a target of 100 is clamped to 40.
        float minX = -root.getLeft();
        float maxX = container.getWidth() - root.getRight();
        float minY = -root.getTop();
        float maxY = container.getHeight() - root.getBottom();
        root.setTranslationX(Math.max(minX, Math.min(targetX, maxX)));
        root.setTranslationY(Math.max(minY, Math.min(targetY, maxY)));
    }

    public final boolean isOverlappingLabel() {
        Rect labelBounds = new Rect();
        Rect iframeBounds = new Rect();
        closeLabel.getGlobalVisibleRect(labelBounds);
        root.getGlobalVisibleRect(iframeBounds);
        // Negative insets grow the label's rectangle by 16 dp on each side, so the window counts
        // as over the label slightly before they touch.
        labelBounds.inset(-dp(16), -dp(16));
        return Rect.intersects(labelBounds, iframeBounds);
    }

    public final void setHighlighted(boolean value) {
        // Returning early means repeated calls with the same value neither restart the scale
        // animation nor repeat the haptic feedback.
        if (highlighted == value) {
            return;
        }
        highlighted = value;
        closeLabel.animate()
                .scaleX(value ? 1.18f : 1f)
                .scaleY(value ? 1.18f : 1f)
                .setDuration(120)
                .start();
        // Replaces the label's gradient with a flat fill. Highlighted uses a thicker white stroke;
        // otherwise the 2 dp blue stroke returns.
        GradientDrawable background = new GradientDrawable();
        background.setColor(value ? 0xFFA43F39 : 0xF020293B);
        background.setCornerRadius(dp(14));
        background.setStroke(dp(value ? 3 : 2), value ? 0xFFFFFFFF : 0xFF21B9EC);
        closeLabel.setBackground(background);
        if (value) {
            closeLabel.performHapticFeedback(1);
        }
    }

    // Hides every other child of the container while the player fills it, and restores them afterwards.
    public final void setSiblingsHidden(boolean hidden) {
        if (siblingsHidden == hidden) {
            return;
        }
        siblingsHidden = hidden;
        if (hidden) {
            applyStyle(true);
            if (transition != null) {
                transition.setControlsVisible(false);
            }
            closeButton.setVisibility(View.GONE);
            // The label is hidden before the loop, so it is recorded as GONE and stays hidden when
            // the others are restored.
            closeLabel.setVisibility(View.GONE);
            // Cleared first so entries from an earlier hide cannot be restored along with this
            // one.
            hiddenViews.clear();
            for (int index = 0; index < container.getChildCount(); index++) {
                View child = container.getChildAt(index);
                if (child != root) {
                    hiddenViews.put(child, child.getVisibility());
                    child.setVisibility(View.GONE);
                }
            }
            root.setTranslationX(0f);
            root.setTranslationY(0f);
            root.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            return;
        }
        for (Map.Entry<View, Integer> hiddenView : hiddenViews.entrySet()) {
            hiddenView.getKey().setVisibility(hiddenView.getValue());
        }
        hiddenViews.clear();
        // Passes false, so restoring the siblings does not run onDismiss.
        exitFullscreen(false);
    }

    /**
     * Re-applies fill params to the player view, requests layout on it and its content frame, and
     * then posts further work to run after this pass.
     */
    public final void refreshLayout() {
        FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        playerView.setLayoutParams(fill);
        playerView.requestLayout();
        View videoFrame = playerView.findViewById(R.id.exo_content_frame);
        if (videoFrame != null) {
            videoFrame.requestLayout();
        }
        playerView.post(new DelayedTask(this, 2));
    }

    /**
     * With noBorder true, the window is a flat black rectangle with no radius, padding or
     * elevation. With false, it gets 8 dp corners, a 2 dp blue stroke, 2 dp padding matching the
     * stroke so the video sits inside it, and 8 dp elevation.
     */
    public final void applyStyle(boolean noBorder) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF000000);
        background.setCornerRadius(dp(noBorder ? 0 : 8));
        if (!noBorder) {
            background.setStroke(dp(2), 0xFF21B9EC);
        }
        root.setBackground(background);
        int padding = dp(noBorder ? 0 : 2);
        root.setPadding(padding, padding, padding, padding);
        root.setElevation(dp(noBorder ? 0 : 8));
    }

    // Converts density-independent pixels to pixels.
    public final int dp(int value) {
        // For example, density 2.75 turns 40 dp into 110 px; Math.round picks the nearest whole
        // pixel.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
