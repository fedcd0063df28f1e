/*
 * One dialog-button listener whose kind picks the action: 0 opens the speed-test dialog and starts
 * the test thread, 1 cancels a running test, and any other kind runs target as a Runnable. The
 * target must have the type its kind casts to, or the cast throws.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.audio.TaskRunner;

import java.net.HttpURLConnection;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final Object target;

    public DialogActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                Activity activity = (Activity) target;
                SpeedTester controller = new SpeedTester(activity);
                // The cancel button gets a kind-1 listener bound to this same tester, so pressing
                // it cancels this test.
                controller.dialog = new AlertDialog.Builder(controller.activity).setTitle("فحص سرعة الإنترنت").setMessage("جارٍ قياس الاتصال…").setNegativeButton("إلغاء", new DialogActionListener(1, controller)).create();
                controller.dialog.setOnDismissListener(new PlayerReleaseOnDismiss(1, controller));
                controller.dialog.show();
                new Thread(new TaskRunner(6, controller), "internet-speed-test").start();
                return;
            }
            case 1: {
                SpeedTester tester = (SpeedTester) target;
                // The flag is set before the connection is checked, so the test thread can see the
                // cancellation even when no connection is open yet.
                tester.cancelled.set(true);
                HttpURLConnection connection = tester.connection;
                if (connection != null) {
                    new Thread(new TaskRunner(7, connection), "speed-cancel").start();
                    return;
                }
                return;
            }
            default: {
                Runnable action = (Runnable) target;
                action.run();
                return;
            }
        }
    }
}
