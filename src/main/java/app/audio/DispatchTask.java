package app.audio;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.media3.common.Player;

import app.ui.AppUpdater;
import app.ui.DialogBuilder;
import app.ui.InstallSourceListener;
import app.ui.PlaybackController;
import app.ui.PlaybackRetryController;
import app.ui.PlayerController;
import app.ui.StringSupplier;
import app.ui.UpdateInfo;
import app.ui.VodInfo;

import com.pelnemex.pro.MainActivity;

import org.json.JSONObject;

/**
 * Deferred jobs with one target and one argument, chosen by kind. Not to be confused with the
 * four-argument app.ui.DispatchTask.
 * <ul>
 *   <li>5: (AppUpdater, Runnable) runs the work on the UI thread unless the updater was released.</li>
 *   <li>6: (AppUpdater, String pending JSON) on the updater's executor: checks the APK left by an
 *       earlier download and offers to install it (kind 7), or drops the stale record.</li>
 *   <li>7: (AppUpdater, UpdateInfo) on the UI thread: the install prompt for a verified APK.</li>
 *   <li>8: (PlaybackController, String) the subscription information page.</li>
 *   <li>9: (MainActivity, JSONObject config) the announcements list after a config fetch.</li>
 *   <li>10: (MainActivity, VodInfo) opens the film's trailer.</li>
 *   <li>11: (PlayerController, StringSupplier) cycles the aspect ratio and shows its label.</li>
 *   <li>12: (PlaybackRetryController, StreamState) the 20 s stall check.</li>
 *   <li>13: (PlaybackRetryController, error) the retry 3 s after a playback error.</li>
 *   <li>14: (PlayerClock, "active" or "stop") the clock's state report.</li>
 * </ul>
 */
public final class DispatchTask implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public DispatchTask(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5: {
                AppUpdater updater = (AppUpdater) target;
                // checkInProgress is the flag onDestroy sets when it releases the updater; work
                // posted after that would show dialogs on a destroyed activity.
                if (!updater.checkInProgress) ((Runnable) argument).run();
                break;
            }
            case 6: {
                AppUpdater updater = (AppUpdater) target;
                String pending = (String) argument;
                try {
                    // The record holds exactly the fields UpdateInfo reads (written by
                    // app.ui.DispatchTask 0 after the APK was verified and renamed).
                    UpdateInfo info = new UpdateInfo(new JSONObject(pending));
                    // Checked again: the file may be gone, or the update may be installed by now
                    // (then the version is no longer newer and this throws).
                    AppUpdater.verifyDownloadedApk(updater.activity, updater.apkFile(), info);
                    updater.postToUi(new DispatchTask(updater, info, 7));
                } catch (Exception stale) {
                    updater.activity.getSharedPreferences("updates", Context.MODE_PRIVATE).edit().remove("pending").commit();
                    updater.apkFile().delete();
                    // TaskRunner 5 clears updateQueued on the UI thread.
                    updater.postToUi(new TaskRunner(5, updater));
                }
                break;
            }
            case 7: {
                AppUpdater updater = (AppUpdater) target;
                UpdateInfo info = (UpdateInfo) argument;
                // MainActivityAction 8 set the flag before queueing kind 6.
                updater.updateQueued = false;
                // Any earlier dialog is dismissed so that progressDialog tracks only one dialog.
                if (updater.progressDialog != null) updater.progressDialog.dismiss();
                updater.progressDialog = new AlertDialog.Builder(updater.activity)
                        .setTitle("تحديث جاهز للتثبيت: " + info.versionName)
                        .setMessage("تم تنزيل التحديث والتحقق منه.\nسيطلب أندرويد تأكيد التثبيت.")
                        .setPositiveButton("تثبيت الآن", new InstallSourceListener(updater, 2))
                        .setNegativeButton("لاحقًا", null)
                        .show();
                break;
            }
            case 8: {
                PlaybackController controller = (PlaybackController) target;
                DialogBuilder dialog = new DialogBuilder(controller.activity);
                dialog.title = "معلومات الاشتراك";
                dialog.message = (String) argument;
                dialog.addButton(DialogInterface.BUTTON_NEGATIVE, "إغلاق", null);
                dialog.buildAndShow();
                break;
            }
            case 9: {
                MainActivity activity = (MainActivity) target;
                // Like its failure counterpart (MainActivityAction 5), nothing is shown after
                // destroy.
                if (activity.destroyed) return;
                activity.dismissLoading();
                activity.showAnnouncements((JSONObject) argument);
                break;
            }
            case 10: {
                MainActivity activity = (MainActivity) target;
                String trailer = ((VodInfo) argument).trailer;
                // Panels send youtube_trailer as a bare YouTube video id; a full link is used as
                // it is.
                String url = trailer.startsWith("http://") || trailer.startsWith("https://") ? trailer
                        : "https://www.youtube.com/watch?v=" + Uri.encode(trailer);
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "لا يوجد تطبيق مناسب لفتح الرابط على هذا الجهاز", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 11: {
                // get() switches to the next resize mode and returns its label.
                ((PlayerController) target).showNotice(((StringSupplier) argument).get());
                break;
            }
            case 12: {
                PlaybackRetryController retry = (PlaybackRetryController) target;
                retry.stallTask = null;
                // Still buffering the same, not yet swapped source after 20 s: try its fallback.
                if (!retry.released && retry.getCurrentSource() == argument
                        && retry.player.getPlaybackState() == Player.STATE_BUFFERING) {
                    retry.tryRecoverPlayback();
                }
                break;
            }
            case 13: {
                PlaybackRetryController retry = (PlaybackRetryController) target;
                retry.retryTask = null;
                // After an error the player is idle; prepare() loads the current item again and,
                // as playWhenReady is still set, playback resumes on its own.
                if (!retry.released) retry.player.prepare();
                break;
            }
            default: {
                // Kind 14: PlayerClock reports "active" every 60 s and "stop" on stop/destroy. No
                // file of the project says where this report goes (no endpoint, preference or
                // listener receives it), so it does nothing rather than invent a destination.
                break;
            }
        }
    }
}
