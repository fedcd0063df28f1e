/*
 * On dialog dismissal either releases every player of a PlaybackController and empties its list,
 * or flags a SpeedTester as cancelled. In the second case any open connection goes to a TaskRunner
 * on a separate thread.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.media3.exoplayer.ExoPlayer;

import app.audio.TaskRunner;

import java.net.HttpURLConnection;

/** Dismiss listener shared by several dialogs; {@code kind} selects the action. */
public final class PlayerReleaseOnDismiss implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public PlayerReleaseOnDismiss(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface d) {
        switch (kind) {
            case 0: {
        PlaybackController p = (PlaybackController) target;
        for (ExoPlayer player : p.players) {
            PlaybackRetryController.release(player);
        }
        p.players.clear();
        return;
    }
            default: {
        SpeedTester t = (SpeedTester) target;
        t.cancelled.set(true);
        // Reading the connection once into cc keeps the null check and the use on the same object,
        // even if the field changes meanwhile.
        HttpURLConnection cc = t.connection;
        if (cc != null) {
            new Thread(new TaskRunner(7, cc), "speed-cancel").start();
        }
        return;
    }
        }
    }
}
