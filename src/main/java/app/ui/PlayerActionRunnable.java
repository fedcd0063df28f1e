/*
 * Runnable that performs one player-screen action, chosen by actionId, on a shared
 * PlayerController and its ExoPlayer. The actions change playback, the side panel, the visibility
 * of the controls and the lock state. Case 5 builds a retry panel whose button holds a new
 * instance with id 2, so pressing it re-prepares and resumes playback.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

public final class PlayerActionRunnable implements Runnable {
    public final int actionId;
    public final PlayerController controller;

    public PlayerActionRunnable(PlayerController controller, int actionId) {
        this.actionId = actionId;
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Ids 0 to 6 are handled explicitly, and any other id toggles play and pause.
        switch (this.actionId) {
            case 0:
                this.controller.setControlsVisible(false);
                return;
            case 1: {
                controller.hideSidePanel();
                controller.showControls();
                return;
            }
            case 2: {
                ExoPlayer player = controller.player;
                // prepare() comes before play() so that a player that has stopped or failed
                // reloads its media before resuming.
                player.prepare();
                player.play();
                controller.hideSidePanel();
                controller.showControls();
                return;
            }
            case 3: {
                // The notice is GONE. The play/pause button is INVISIBLE while buffering, keeping
                // its layout space, and VISIBLE otherwise.
                controller.noticeView.setVisibility(View.GONE);
                controller.playPauseButton.setVisibility(controller.player.getPlaybackState() == Player.STATE_BUFFERING ? View.INVISIBLE : View.VISIBLE);
                return;
            }
            case 4:
                this.controller.showTracksMenu();
                return;
            case 5: {
                // showSidePanel returns the panel container, and the message text and the retry
                // button are added into it in that order.
                ViewGroup panel = controller.showSidePanel("مشكلة في التشغيل");
                // The message depends on the player's error: with no error it is a plain reconnect
                // prompt, otherwise it is a notice that playback failed.
                String message = controller.player.getPlayerError() == null
                        ? "إعادة الاتصال بالقناة الحالية"
                        : "تعذر تشغيل القناة. جرّب إعادة الاتصال.";
                panel.addView(controller.createTextView(17, message));
                panel.addView(controller.createTextButton("إعادة المحاولة", new PlayerActionRunnable(controller, 2)));
                return;
            }
            case 6: {
                // The lock flag is flipped first so that updateLockButton reflects the new state
                // before the controls are shown again.
                controller.locked = !controller.locked;
                controller.updateLockButton();
                controller.showControls();
                return;
            }
            default: {
                ExoPlayer player = controller.player;
                // getPlayWhenReady is also true while buffering, so a press during buffering
                // pauses rather than starts playback.
                if (player.getPlayWhenReady()) {
                    player.pause();
                } else {
                    // prepare() runs before play() only when there is a player error.
                    if (player.getPlayerError() != null) {
                        player.prepare();
                    }
                    player.play();
                }
                controller.showControls();
                return;
            }
        }
    }
}
