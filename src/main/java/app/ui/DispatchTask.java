/*
 * Packs many unrelated deferred actions into one Runnable. kind selects the branch, and target,
 * argument and extra hold its inputs, cast to the types that branch expects, so a wrong pairing
 * fails with ClassCastException when run. Branches cover downloading an app update, applying a
 * loaded image, running dialog-bound tasks, showing search results through ClickHandler kind 0,
 * reporting login errors, saving onboarding choices, and several player and audio steps. Branches
 * that touch views need the UI thread, as Android requires.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.window.SurfaceSyncGroup;

import androidx.media3.common.util.Assertions;

import app.audio.ValueTask;
import app.audio.TaskRunner;

import com.pelnemex.pro.MainActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public DispatchTask(Object target, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Downloads the update into a temporary file, verifies it and records it as pending.
                AppUpdater updater = (AppUpdater) this.target;
                UpdateInfo update = (UpdateInfo) this.argument;
                ProgressDialog progress = (ProgressDialog) this.extra;
                // Data goes to update.part beside the final APK and is renamed into place only
                // after verification, so a half-written file never sits at the APK path.
                java.io.File partFile = new java.io.File(updater.apkFile().getParentFile(), "update.part");
                try {
                    boolean ready = partFile.getParentFile().isDirectory() || partFile.getParentFile().mkdirs();
                    if (!ready) throw new java.io.IOException("Storage unavailable");
                    // The pending record is cleared first, using commit so the write is
                    // synchronous. This way no record points at a file that is about to be
                    // replaced.
                    updater.activity.getSharedPreferences("updates", android.content.Context.MODE_PRIVATE).edit().remove("pending").commit();
                    java.net.HttpURLConnection connection = AppUpdater.openUpdateConnection(update.apkUrl);
                    try {
                        InputStream input = connection.getInputStream(); Throwable outerFailure = null;
                        try {
                        // The nested try blocks close both streams. A close failure after an
                        // earlier error is attached to it as a suppressed exception, as
                        // try-with-resources would do.
                        OutputStream output = new FileOutputStream(partFile); Throwable outputFailure = null;
                        try {
                        byte[] bytes = new byte[32768];
                        long total = 0;
                        int reported = -1;
                        int read;
                        while ((read = input.read(bytes)) != -1) {
                            // Either updater flag being set aborts with InterruptedIOException. A
                            // body larger than the announced size also aborts, and because total
                            // is positive after any read, this also stops a size of zero or less
                            // before the division below.
                            if (updater.checkInProgress || updater.downloadInProgress) throw new java.io.InterruptedIOException(); total += read; if (total > update.size) throw new java.io.IOException("ملف أكبر من المتوقع"); output.write(bytes, 0, read);
                            // For example, 2,500,000 of 10,000,000 bytes gives 25. The value is
                            // posted only when it changes, and total never exceeds size, so at
                            // most 101 updates are sent.
                            int percent = (int) (total * 100 / update.size);
                            if (percent != reported) {
                                reported = percent;
                                updater.postToUi(new ValueTask(percent, 1, progress));
                            }
                        }
                        } catch (Throwable failure) { outputFailure = failure; throw failure; }
                        finally { if (outputFailure == null) output.close(); else { try { output.close(); } catch (Throwable closeFailure) { outputFailure.addSuppressed(closeFailure); } } }
                        } catch (Throwable failure) { outerFailure = failure; throw failure; }
                        finally { if (outerFailure == null) input.close(); else { try { input.close(); } catch (Throwable closeFailure) { outerFailure.addSuppressed(closeFailure); } } }
                        }
                    finally { connection.disconnect(); }
                    // The flags are checked again after the stream ends, so a flag set during the
                    // last read still aborts before verification.
                    if (updater.checkInProgress || updater.downloadInProgress) throw new java.io.InterruptedIOException();
                    AppUpdater.verifyDownloadedApk(updater.activity, partFile, update);
                    // Any old APK is deleted before the rename, since renameTo may not replace an
                    // existing file. Either step failing counts as a storage error.
                    if (updater.apkFile().exists() && !updater.apkFile().delete()) throw new java.io.IOException("Storage unavailable");
                    if (!partFile.renameTo(updater.apkFile())) throw new java.io.IOException("Storage unavailable");
                    JSONObject pending = new JSONObject().put("versionCode", update.versionCode).put("versionName", update.versionName).put("size", update.size).put("minSdk", update.minSdk).put("apkUrl", update.apkUrl).put("sha256", update.sha256);
                    // The pending record holds every update field and is committed synchronously.
                    // A failed write is treated like any other error.
                    if (!updater.activity.getSharedPreferences("updates", android.content.Context.MODE_PRIVATE).edit().putString("pending", pending.toString()).commit()) throw new java.io.IOException("Storage unavailable");
                    // Success posts result 0 and returns. Any exception in this block instead
                    // deletes update.part and posts result 1.
                    updater.postToUi(new UpdateDownloadResult(updater, progress, 0));
                    return;
                } catch (Exception error) { partFile.delete(); updater.postToUi(new UpdateDownloadResult(updater, progress, 1)); }
                break;
            }
            case 1: {
                ImageLoader loader = (ImageLoader) this.target;
                ImageRequest request = (ImageRequest) this.argument;
                Bitmap bitmap = (Bitmap) this.extra;
                ImageView view = (ImageView) request.viewRef.get();
                // The bitmap is applied only if the loader is running, the request is not
                // cancelled, the view is still reachable through viewRef, and the view is still
                // mapped to this request. This keeps a reused view from getting an older request's
                // image.
                if (!loader.shutdown && !request.cancelled && view != null && loader.requestsByView.get(view) == request) {
                    // A null bitmap leaves the view as it is and removes its request mapping.
                    if (bitmap != null) view.setImageBitmap(bitmap); else loader.requestsByView.remove(view);
                }
                break;
            }
            case 2: {
                PlaybackController controller = (PlaybackController) this.target;
                StackedDialog dialog = (StackedDialog) this.argument;
                ThrowingRunnable task = (ThrowingRunnable) this.extra;
                Activity activity = controller.activity;
                ThreadLocal<StackedDialog> holder = controller.dialogHolder;
                // The dialog goes into a thread-local so the task can reach it while running. It
                // is removed in finally so a reused thread does not keep it.
                holder.set(dialog);
                // A cancelled dialog skips the task, and a failure posts the kind-2 recording
                // action. The dialog is dismissed on the UI thread either way.
                try { if (!dialog.cancelled) task.run(); }
                catch (Exception error) { controller.runOnUi(new RecordingActionRunnable(controller, 2)); }
                finally { holder.remove(); activity.runOnUiThread(new DialogDismissTask(dialog, 0)); }
                break;
            }
            case 3: {
                PlaybackController controller = (PlaybackController) this.target;
                StackedDialog dialog = (StackedDialog) this.argument;
                Runnable task = (Runnable) this.extra;
                // Runs only while the controller is not stopped and the activity is not finishing.
                // A null dialog skips the cancel check.
                if (!controller.stopped && !controller.activity.isFinishing() && (dialog == null || !dialog.cancelled)) task.run();
                break;
            }
            case 4: {
                PlaybackController controller = (PlaybackController) this.target;
                ArrayList<Channel> items = (ArrayList<Channel>) this.argument;
                HashMap<String, Catalog> uiCatalogMap = (HashMap<String, Catalog>) this.extra;
                String[] labels = new String[items.size()];
                // Labels follow the items' order, so the row index that ClickHandler kind 0
                // receives selects the matching channel.
                for (int i = 0; i < labels.length; i++) labels[i] = items.get(i).name;
                DialogBuilder builder = new DialogBuilder(controller.activity);
                // An empty list still shows the dialog, titled as having no results, with only the
                // close button.
                builder.title = items.isEmpty() ? "لا توجد نتائج" : "نتائج البحث (حتى 200)";
                builder.items = labels;
                builder.listener = new ClickHandler(controller, items, uiCatalogMap, 0);
                builder.addButton(-2, "إغلاق", null);
                builder.buildAndShow();
                break;
            }
            case 5: {
                MainActivity activity = (MainActivity) this.target;
                Button button = (Button) this.argument;
                Exception exception = (Exception) this.extra;
                if (!activity.destroyed) {
                    activity.loadingBusy = false; button.setEnabled(true);
                    // Checks run from specific to general. SocketTimeoutException,
                    // UnknownHostException and SSLException are all IOExceptions, and
                    // ConnectException is a SocketException, so moving the IOException test
                    // earlier would hide their messages.
                    activity.statusText.setText(exception instanceof ErrorCodeException ? exception.getMessage() + " [" + ((ErrorCodeException) exception).code + "]"
                            : exception instanceof java.net.SocketTimeoutException ? "انتهت مهلة اتصال الخادم. جرّب شبكة أخرى أو أعد المحاولة. [TIMEOUT]"
                            : exception instanceof java.net.UnknownHostException ? "تعذر العثور على عنوان الخادم. تحقق من الإنترنت وعنوان الخادم. [DNS]"
                            : exception instanceof javax.net.ssl.SSLException ? "تعذر التحقق من الاتصال الآمن بالخادم. تحقق من تاريخ الجهاز أو راجع المزود. [TLS]"
                            : exception instanceof java.net.ConnectException || exception instanceof java.net.SocketException ? "تعذر الاتصال بالخادم من هذه الشبكة. جرّب شبكة أخرى. [CONNECT]"
                            : exception instanceof JSONException ? "استجابة الخادم ليست بيانات اشتراك صالحة. تحقق من عنوان الخادم. [RESPONSE]"
                            : exception instanceof java.io.IOException ? "انقطع الاتصال أثناء قراءة رد الخادم. أعد المحاولة. [NETWORK]"
                            : "حدث خطأ داخل التطبيق أثناء تسجيل الدخول. [APP]");
                }
                break;
            }
            case 6: {
                MainActivity activity = (MainActivity) this.target;
                RadioGroup group = (RadioGroup) this.argument;
                RadioButton mobile = (RadioButton) this.extra;
                // Saves mobile when the mobile button is checked and tv otherwise, and marks
                // onboarding done in the same edit.
                activity.getSharedPreferences("display", android.content.Context.MODE_PRIVATE).edit().putString("mode", group.getCheckedRadioButtonId() == mobile.getId() ? "mobile" : "tv").putBoolean("onboardingDone", true).apply();
                activity.rootView.setBackgroundColor(-16250096);
                activity.restoreSession();
                break;
            }
            case 7: {
                MainActivity activity = (MainActivity) this.target;
                VodInfo show = (VodInfo) this.argument;
                int[] selected = (int[]) this.extra;
                // selected[0] is read only when the task runs, so the index current at that moment
                // picks the episode group. An empty group plays nothing.
                List<Channel> episodes = show.episodes.get(selected[0]);
                if (!episodes.isEmpty()) activity.resumeOrPlay(episodes.get(0));
                break;
            }
            case 8: {
                MainActivity activity = (MainActivity) this.target;
                LinearLayout panel = (LinearLayout) this.argument;
                VodInfo show = (VodInfo) this.extra;
                panel.removeAllViews();
                // The panel's views are replaced by one text view showing the cast, or a
                // placeholder when cast is empty.
                panel.addView(activity.createTextView(17, -723464, show.cast.isEmpty() ? "لا توجد بيانات للممثلين" : show.cast));
                break;
            }
            case 9: {
                h0.t0_2 holder = (h0.t0_2) this.target;
                v2.d0_2 source = (v2.d0_2) this.argument;
                t0.d0_2 items = (t0.d0_2) this.extra;
                i0.e_2 factory = holder.c;
                v2.w0_2 façade = source.f();
                i0.d_2 builder = factory.d;
                z.o0_2 parent = factory.g;
                parent.getClass();
                builder.getClass();
                builder.b = v2.g0_2.j(façade);
                if (!façade.isEmpty()) { builder.e = (t0.d0_2) façade.get(0); items.getClass(); builder.f = items; }
                // builder.d is built only while still null, so an earlier value is kept. The
                // getClass calls above throw NullPointerException early if parent or builder is
                // null.
                if ((t0.d0_2) builder.d == null) builder.d = i0.d_2.b(parent, (v2.g0_2) builder.b, (t0.d0_2) builder.e, (z.r0_2) builder.a);
                builder.d(((h0.c0_2) parent).D()); break;
            }
            case 10: {
                AudioTrack track = (AudioTrack) this.target;
                Handler handler = (Handler) this.argument;
                c0.r_2 callback = (c0.r_2) this.extra;
                // The finally still runs if flush or release throws. It posts the callback only
                // while the handler's looper thread is alive, and decrements the shared count
                // under its lock. The last decrement shuts down and clears the shared executor.
                try { track.flush(); track.release(); }
                finally { if (handler.getLooper().getThread().isAlive()) handler.post(new TaskRunner(23, callback)); synchronized (j0.g0_2.t) { if (--j0.g0_2.v == 0) { ExecutorService executor = j0.g0_2.u; executor.getClass(); executor.shutdown(); j0.g0_2.u = null; } } }
                break;
            }
            default: {
                a1.k_2 controller = (a1.k_2) this.target;
                SurfaceView anchor = (SurfaceView) this.argument;
                TaskRunner callback = (TaskRunner) this.extra;
                // getRootSurfaceControl returns null when the view is not attached to a window,
                // and then nothing runs, not even the callback.
                AttachedSurfaceControl surfaceControl = anchor.getRootSurfaceControl();
                if (surfaceControl != null) {
                    SurfaceSyncGroup syncGroup = h0.z_2.c();
                    controller.i = syncGroup;
                    // checkState throws if the surface control cannot be added to the new sync
                    // group. The callback runs only after the control is added.
                    Assertions.checkState(syncGroup.add(surfaceControl, new NoOpRunnable(1)));
                    callback.run();
                    i0.j_2.l(surfaceControl, androidx.lifecycle.o_2.e());
                }
                break;
            }
        }
    }

}
