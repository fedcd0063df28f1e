package app.audio;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.ui.DialogBuilder;

import com.pelnemex.pro.MainActivity;

/**
 * Small UI-thread jobs that carry one int, chosen by kind: 1 sets the update download progress, 2
 * reports a failed catalog reload, 3 handles a click on a dialog's button row.
 */
public final class ValueTask implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public ValueTask(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // value is the download progress in percent (0 to 100).
                ((ProgressDialog) target).setProgress(value);
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) target;
                // The failure side of PageLoadRunnable 2: only the reload that still owns the
                // session token may report, and nothing is shown after destroy.
                if (!activity.destroyed && value == activity.sessionToken) {
                    activity.loadingBusy = false;
                    activity.statusText.setText("تعذر تحديث المحتوى. تحقق من الاتصال وأعد المحاولة.");
                }
                break;
            }
            default: {
                DialogBuilder builder = (DialogBuilder) target;
                // value is the button id (BUTTON_POSITIVE, BUTTON_NEGATIVE, …). As with an
                // AlertDialog, the listener (if any) runs first and the page closes afterwards.
                DialogInterface.OnClickListener listener = builder.buttonListeners.get(value);
                if (listener != null) listener.onClick(builder.stack, value);
                builder.stack.dismiss();
                break;
            }
        }
    }
}
