/*
 * Handles dialog clicks; kind selects what first and second are cast to and which action runs.
 * Kind 0 starts an update download behind a progress dialog, 1 starts a timed recording, 2 runs a
 * content search, and 3 plays a chosen file. Kind 4 shows a notification's title and body, and any
 * other kind opens an item's details. The clicked index which selects from the options each dialog
 * listed.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnemex.pro.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Dialog click handlers selected by kind. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public DialogClickListener(Object a, Object b, int kind) {
        this.kind = kind;
        this.first = a;
        this.second = b;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0 -> { AppUpdater ch = (AppUpdater) first; UpdateInfo info = (UpdateInfo) second;
                // The queued flag is set before any work, so a second click cannot start a second
                // download.
                if (ch.updateQueued) return;
                ch.updateQueued = true;
                ch.downloadInProgress = false;
                ProgressDialog progress = new ProgressDialog(ch.activity);
                progress.setTitle("تنزيل تحديث " + info.versionName);
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setMax(100);
                // Back and outside taps do not dismiss the progress dialog, which leaves its
                // negative button as the way to cancel.
                progress.setCancelable(false);
                progress.setButton(DialogInterface.BUTTON_NEGATIVE, "إلغاء", new InstallSourceListener(ch, 1));
                progress.show();
                // The dialog is kept on the updater as well as passed to the download task.
                ch.progressDialog = progress;
                ch.executor.execute(new DispatchTask(ch, info, progress, 0));
            }
            case 1 -> { PlaybackController manager = (PlaybackController) first; Channel channel = (Channel) second;
                // which picks the duration; for example, which = 1 gives 30 minutes. Indexes
                // outside 0 to 2 throw.
                int minutes = new int[]{15, 30, 60}[which];
                // A new recording is refused while one is active or the previous worker thread is
                // still alive.
                if (manager.active || manager.worker != null && manager.worker.isAlive()) {
                    Toast.makeText(manager.activity, "انتظر حتى ينتهي حفظ التسجيل الحالي", Toast.LENGTH_SHORT).show();
                    return;
                }
                // active is set before the thread starts, so a quick second click hits the guard
                // above.
                manager.active = true;
                Toast.makeText(manager.activity, "بدأ التسجيل؛ يتوقف عند إغلاق التطبيق", Toast.LENGTH_LONG).show();
                manager.worker = new Thread(new IndexedActionRunnable(manager, channel, minutes, 0), "SharkRecording");
                manager.worker.start();
            }
            case 2 -> { PlaybackController manager = (PlaybackController) first; EditText field = (EditText) second;
                // Input is trimmed and lowercased, and blank input starts no search.
                String query = field.getText().toString().trim().toLowerCase(Locale.ROOT);
                if (!query.isEmpty()) manager.runWithProgress("جارٍ البحث في المحتوى…", new SearchTask(manager, query, 0));
            }
            case 3 -> { PlaybackController manager = (PlaybackController) first; ArrayList<File> files = (ArrayList<File>) second;
                // which indexes the file list the dialog showed.
                manager.playUri(Uri.fromFile(files.get(which)));
            }
            case 4 -> { MainActivity m = (MainActivity) first; JSONArray notifications = (JSONArray) second;
                JSONObject payload = notifications.optJSONObject(which);
                DialogBuilder builder = new DialogBuilder(m);
                // optString yields an empty string when title or body is absent.
                builder.title = payload.optString("title");
                builder.message = payload.optString("body");
                builder.addButton(DialogInterface.BUTTON_POSITIVE, "إغلاق", null);
                builder.buildAndShow(); }
            // Every other kind opens the details of the item.
            default -> { MainActivity m = (MainActivity) first; Channel item = (Channel) second; m.openDetails(item); }
        }
    }

}
