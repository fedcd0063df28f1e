package com.pelnemex.pro;

import android.content.Context;
import android.util.AttributeSet;

import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import app.ui.PlayerEventListener;

/**
 * The app's player view, root of R.layout.stable_player (main player and mini player). It adds
 * the six-step aspect cycle of the overlay's "نسبة أبعاد" button: resizeIndex picks one of
 * RESIZE_LABELS; the caller sets the resize mode (1 zoom, 3 fill, the others fit) and then calls
 * refreshLayout, which forces a 16:9, 4:3 or 21:9 frame for indexes 2, 4 and 5 and the video's
 * own ratio for the rest. The forced frame is applied again when the item or the video size
 * changes, since PlayerView resets the frame to the video's ratio then.
 */
public class SharkPlayerView extends PlayerView {
    public static final String[] RESIZE_LABELS = {"ملاءمة الشاشة", "تكبير", "16:9", "ملء الشاشة", "4:3", "21:9"};
    /**
     * Frame ratio per index; 0 keeps the video's own ratio.
     */
    private static final float[] FORCED_RATIOS = {0f, 0f, 16f / 9f, 0f, 4f / 3f, 21f / 9f};

    public int resizeIndex;
    /**
     * Mode 2 calls refreshTimeline on item and video size changes. Created lazily, because
     * PlayerView's constructor runs before the field initialisers.
     */
    private PlayerEventListener listener;
    private Player attachedPlayer;

    public SharkPlayerView(Context context) {
        this(context, null);
    }

    public SharkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPlayer(Player player) {
        if (listener == null) listener = new PlayerEventListener(2, this);
        if (attachedPlayer != null) attachedPlayer.removeListener(listener);
        // PlayerView registers its own listener first, so this one runs after PlayerView has
        // reset the frame for a new video size.
        super.setPlayer(player);
        attachedPlayer = player;
        if (player != null) player.addListener(listener);
    }

    /**
     * Applies the frame ratio of resizeIndex to the content frame and lays the view out again.
     */
    public void refreshLayout(AspectRatioFrameLayout frame) {
        float ratio = FORCED_RATIOS[Math.floorMod(resizeIndex, FORCED_RATIOS.length)];
        if (ratio <= 0f) ratio = videoRatio();
        // No video size yet: the frame keeps what PlayerView gave it.
        if (ratio > 0f) frame.setAspectRatio(ratio);
        frame.requestLayout();
        requestLayout();
    }

    /**
     * Called by PlayerEventListener mode 2 on item and video size changes: puts a forced frame
     * back after PlayerView has set the video's ratio.
     */
    public void refreshTimeline() {
        if (FORCED_RATIOS[Math.floorMod(resizeIndex, FORCED_RATIOS.length)] <= 0f) return;
        AspectRatioFrameLayout frame = findViewById(R.id.exo_content_frame);
        if (frame != null) refreshLayout(frame);
    }

    private float videoRatio() {
        Player player = getPlayer();
        if (player == null) return 0f;
        VideoSize size = player.getVideoSize();
        return size.width == 0 || size.height == 0 ? 0f : size.width * size.pixelWidthHeightRatio / size.height;
    }
}
