package app.ui;

import android.content.DialogInterface;

import androidx.media3.exoplayer.ExoPlayer;

public final class RemoveOnDismissListener implements DialogInterface.OnDismissListener {
    public final PlaybackController owner;
    public final ExoPlayer item;

    public RemoveOnDismissListener(PlaybackController owner, ExoPlayer item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // release() runs only when this call removed the item from players, so a repeated dismiss
        // never calls it twice.
        if (owner.players.remove(item)) item.release();
    }
}
