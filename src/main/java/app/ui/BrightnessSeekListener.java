/*
 * Applies a user-dragged seek bar position either as the music stream volume (kind 4) or as the
 * window's screen brightness, chosen by the shared ControlTarget. The controller's pending
 * hide-controls task is cancelled while the drag lasts, and the controls are shown again when it
 * ends.
 */
package app.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import app.playback.ControlTarget;

// Seek bar listener that sets the stream volume (kind 4) or the window brightness (other kinds).
public final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerController controller;
    public final ControlTarget state;

    public BrightnessSeekListener(PlayerController controller, ControlTarget state) {
        this.controller = controller;
        this.state = state;
    }

    @Override
    public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
        // Progress changes made by code are ignored, so setting the bar to the current level
        // writes nothing back.
        if (!fromUser) return;
        int kind = state.kind;
        Object target = state.target;
        switch (kind) {
        default:
            Window w = ((Activity) target).getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // Progress is read as a percent with a 0.01 floor, e.g. 0 becomes 0.01 rather than 0,
            // and 50 becomes 0.5.
            lp.screenBrightness = Math.max(0.01f, p / 100f);
            w.setAttributes(lp);
            break;
        case 4:
            AudioManager am = (AudioManager) target;
            // Progress is used directly as the volume index, and flag 0 shows no system volume UI.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, p, 0);
            break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar s) {
        controller.handler.removeCallbacks(controller.hideControlsTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar s) {
        controller.showControls();
    }
}
