/*
 * Runnable that does one of four jobs, chosen by mode: showing an update dialog, checking parsed
 * update data against the installed version, refreshing a speed-test dialog, or opening a support
 * chat. Mode 1 hands its outcome to the UI thread through AppUpdater.postToUi, either as an
 * UpdateCheckTask status code or as a new mode-0 instance that shows the dialog. The types of
 * target, flag and payload depend on mode, so each branch casts them; an instance whose fields do
 * not match its branch fails with ClassCastException.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.Button;
import android.widget.Toast;

import app.audio.DrawableHelper;

import com.pelnemex.pro.MainActivity;

import java.util.Locale;

public final class BackgroundAction implements Runnable {
    /**
     * Selects the branch in run(); 0, 1 and 2 are specific jobs and any other value means the
     * support-contact action.
     */
    public final int mode;
    public final Object target;
    public final boolean flag;
    public final Object payload;

    /**
     * Fixed to mode 0, so running the instance shows the dialog for info.
     */
    public BackgroundAction(AppUpdater target, boolean userInitiated, UpdateInfo info) {
        mode = 0;
        this.target = target;
        this.flag = userInitiated;
        this.payload = info;
    }

    public BackgroundAction(Object target, Object payload, boolean flag, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public void run() {
        // 0 shows the update dialog, 1 checks for an update, 2 updates a speed test, others open support chat.
        switch (mode) {
            case 0: {
                AppUpdater target = (AppUpdater) this.target;
                boolean userInitiated = this.flag;
                UpdateInfo info = (UpdateInfo) payload;
                Activity activity = target.activity;
                target.updateQueued = false;
                // An automatic check whose activity has lost window focus shows nothing and clears
                // updateQueried instead; a user-started check always reaches the dialog.
                if (!userInitiated && !activity.hasWindowFocus()) {
                    target.updateQueried = false;
                    return;
                }
                // A dialog already held in progressDialog is dismissed first, so only one is on
                // screen and the field keeps the new one.
                if (target.progressDialog != null) target.progressDialog.dismiss();
                // Size is shown in mebibytes with Locale.US, so the decimal mark is always a dot:
                // 5,242,880 bytes gives 5.0 MB.
                target.progressDialog = new android.app.AlertDialog.Builder(activity)
                        .setTitle("تحديث جديد: " + info.versionName)
                        .setMessage(info.notes + "\n\nحجم التنزيل: " + String.format(Locale.US, "%.1f MB", info.size / 1048576D)
                                + "\nسيطلب أندرويد تأكيد التثبيت بعد التنزيل.")
                        .setPositiveButton("تحديث الآن", new DialogClickListener(target, info, 0))
                        .setNegativeButton("لاحقًا", null)
                        .show();
                return;
            }
            case 1: {
                AppUpdater target = (AppUpdater) this.target;
                boolean userInitiated = this.flag;
                String json = (String) payload;
                Context ctx = target.activity;
                try {
                    UpdateInfo info = AppUpdater.fetchUpdateInfo(json);
                    // Status codes posted to UpdateCheckTask are 1 when the remote versionCode is
                    // not newer (installed 42 and remote 42 gives 1), 2 when the device SDK is
                    // below minSdk, and 0 for any exception; otherwise a mode-0 action shows the
                    // dialog.
                    long current = AppUpdater.getVersionCode(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0));
                    if (info.versionCode <= current) target.postToUi(new UpdateCheckTask(target, userInitiated, 1));
                    else if (info.minSdk > Build.VERSION.SDK_INT) target.postToUi(new UpdateCheckTask(target, userInitiated, 2));
                    else target.postToUi(new BackgroundAction(target, userInitiated, info));
                } catch (Exception e) {
                    target.postToUi(new UpdateCheckTask(target, userInitiated, 0));
                }
                return;
            }
            case 2: {
                SpeedTester test = (SpeedTester) target;
                boolean done = this.flag;
                String status = (String) payload;
                Activity activity = test.activity;
                // Late updates are dropped once the test is cancelled, the activity is going away,
                // or the dialog has closed, so nothing touches a dead window.
                if (test.cancelled.get() || activity.isFinishing() || activity.isDestroyed() || !test.dialog.isShowing()) return;
                test.dialog.setMessage(status);
                // The final update relabels the negative button as a close action.
                if (done) test.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("إغلاق");
                return;
            }
            default: {
                MainActivity activity = (MainActivity) target;
                boolean success = this.flag;
                Button button = (Button) payload;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                // The button is re-enabled before any early return, so every outcome leaves it
                // usable again.
                button.setEnabled(true);
                SharedPreferences p = activity.getSharedPreferences("support_contact", Context.MODE_PRIVATE);
                String number = p.getString("whatsapp", "");
                if (number.isEmpty()) {
                    // flag tells the two empty cases apart: true means the lookup worked but no
                    // number is stored, false means the lookup failed.
                    Toast.makeText(activity, success ? "لم يُضف رقم الدعم الفني بعد" : "تعذر جلب رقم الدعم. حاول مجددًا", Toast.LENGTH_SHORT).show();
                    return;
                }
                String digits = DrawableHelper.digitsOnly(number);
                // A number with no digits at all is treated as no number set.
                if (digits.isEmpty()) { Toast.makeText(activity, "لم يُضف رقم الدعم الفني بعد", Toast.LENGTH_SHORT).show(); return; }
                // Only the digits of the stored number go into the chat link, so spaces, a plus
                // sign or dashes are dropped.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + digits));
                try {
                    // If no app can handle the view intent, a long toast is shown instead of
                    // letting the exception escape.
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "لا يوجد تطبيق مناسب لفتح الرابط على هذا الجهاز", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
