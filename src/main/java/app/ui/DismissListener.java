/*
 * Dialog click handler that cancels the owner's tracked download, drops its stored preferences
 * entry, resets the owner's id to -1 and refreshes the owner's status.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public final DownloadButtonBinder owner;
    public final long key;

    public DismissListener(DownloadButtonBinder owner, long key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadButtonBinder panelManager = this.owner;
        // this.key is the id given to DownloadManager, while the owner's own key names the
        // preferences entry being removed.
        panelManager.downloadManager.remove(this.key);
        panelManager.prefs.edit().remove(panelManager.key).apply();
        panelManager.downloadId = -1L;
        panelManager.refreshStatus();
    }
}
