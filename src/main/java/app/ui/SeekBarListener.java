/*
 * Connects a seek bar to a PlayerController: user drags seek the player proportionally, and while
 * a touch lasts the seeking flag is set and the queued hide-controls task is cancelled, with
 * controls shown again on release.
 */
package app.ui;

import android.widget.SeekBar;

import androidx.media3.exoplayer.ExoPlayer;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final PlayerController owner;

    public SeekBarListener(PlayerController playerController) {
        this.owner = playerController;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            PlayerController ctrl = owner;
            if (ctrl.player.isCurrentMediaItemSeekable()) {
                ExoPlayer player = ctrl.player;
                // Progress is in thousandths of the duration
                long position = player.getDuration() * progress / 1000L;
                player.seekTo(position);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        PlayerController ctrl = owner;
        ctrl.seeking = true;
        ctrl.handler.removeCallbacks(ctrl.hideControlsTask);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        PlayerController ctrl = owner;
        ctrl.seeking = false;
        ctrl.showControls();
    }
}
