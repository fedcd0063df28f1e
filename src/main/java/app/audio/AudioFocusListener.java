/*
 * Turns each platform audio-focus change into focus-state and volume calls on the shared
 * AudioFocusManager, which also holds the last playback error that decides how a ducking loss is
 * treated.
 */
package app.audio;

import android.media.AudioManager;

import core.PlaybackError;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioFocusManager focusManager;

    public AudioFocusListener(AudioFocusManager audioFocusManager) {
        focusManager = audioFocusManager;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        AudioFocusManager manager = focusManager;
        // Throws NullPointerException here if no manager was given.
        manager.getClass();

        // -3 is the platform's transient loss that allows ducking and -2 its plain transient loss;
        // a ducking loss only changes the state unless the manager holds an error of type 1, in
        // which case it is handled like -2.
        if (focusChange == -3 || focusChange == -2) {
            if (focusChange != -2) {
                PlaybackError playbackError = manager.playbackError;
                if (playbackError == null || playbackError.type != 1) {
                    manager.setFocusState(4);
                    return;
                }
            }
            manager.setVolumeMultiplier(0);
            manager.setFocusState(3);
            return;
        }
        if (focusChange == -1) {
            manager.setVolumeMultiplier(-1);
            manager.releaseFocus();
            manager.setFocusState(1);

        } else if (focusChange != 1) {
            KindedClickListener.log(focusChange, "Unknown focus change type: ", "AudioFocusManager");
        } else {
            manager.setFocusState(2);
            manager.setVolumeMultiplier(1);
        }
    }
}
