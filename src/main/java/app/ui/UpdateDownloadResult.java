/*
 * Runs when an update download ends, with mode choosing the success or failure path. Both paths
 * first clear the owner's updateQueued flag and dismiss the progress dialog.
 */
package app.ui;

import android.app.ProgressDialog;

// Closes the update progress dialog; mode 0 installs the update, any other mode reports a failure.
public final class UpdateDownloadResult implements Runnable {
    public final int mode;
    public final AppUpdater owner;
    public final ProgressDialog dialog;

    public UpdateDownloadResult(final AppUpdater owner, final ProgressDialog dialog, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                    // The dialog is dismissed before installation starts, so it doesn't stay on
                    // screen over the installer.
                    owner.updateQueued = false; dialog.dismiss(); owner.installUpdate();
                break;
            }
            default:
                    owner.updateQueued = false;
                    dialog.dismiss();
                    // The failure message, which says the app is unchanged and asks for a retry,
                    // is suppressed while downloadInProgress is true.
                    if (!owner.downloadInProgress) owner.showMessage("تعذر تنزيل أو التحقق من التحديث. لم يتغير تطبيقك؛ أعد المحاولة.");
                break;
        }
    }
}
