package app.ui;

import android.content.DialogInterface;

public final class RemoveOnDismissListener implements DialogInterface.OnDismissListener {
    public final RecordingManager owner;
    public final h0.c0_2 item;

    public RemoveOnDismissListener(RecordingManager owner, h0.c0_2 item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // item.T() runs only when this call removed the item from players, so a repeated dismiss
        // never calls it twice.
        if (owner.players.remove(item)) item.T();
    }
}
