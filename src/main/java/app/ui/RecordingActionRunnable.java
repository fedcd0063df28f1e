/*
 * Shows one of three messages for a PlaybackController, chosen by a code; it creates toasts and a
 * dialog, so it must run on the UI thread.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

public final class RecordingActionRunnable implements Runnable {
    public final int action;          // 0 = recording finished, 1 = connection lost, default = load error
    public final PlaybackController recorder;

    public RecordingActionRunnable(PlaybackController recorder, int action) {
        this.action = action;
        this.recorder = recorder;
    }

    @Override
    public void run() {
        switch (action) {
        case 0:
            Toast.makeText(recorder.activity, "انتهى التسجيل؛ راجع قائمة التسجيلات", Toast.LENGTH_LONG).show();
            return;
        case 1:
            Toast.makeText(recorder.activity, "انقطع التسجيل أو تعذر الاتصال بالقناة", Toast.LENGTH_LONG).show();
            return;
        // Every other code shows a modal dialog with a single OK button.
        default: {
            DialogBuilder dialog = new DialogBuilder(recorder.activity);
            dialog.message = "تعذر تحميل البيانات من المزود. حاول مجددًا.";
            dialog.addButton(DialogInterface.BUTTON_POSITIVE, "موافق", null);
            dialog.buildAndShow();
            return;
        }
        }
    }
}
