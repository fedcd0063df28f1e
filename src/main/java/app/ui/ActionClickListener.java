/*
 * Routes a view click to one of several behaviours chosen by an integer action code, casting the
 * target to whatever type that code's branch expects. Code 0 drives a download button through the
 * system DownloadManager. It offers to cancel an active download, runs a completion callback for a
 * finished one, or enqueues a new request and records its id. Code 1 runs a stored action, code 2
 * expands a mini player to fullscreen, and codes 3 to 6 and every other value call methods on
 * their target objects.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnemex.pro.MainActivity;
import com.pelnemex.pro.R;

// Dispatches a click to the target object according to the action code.
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the switch branch in onClick. Codes 0 to 6 each have their own branch, and any other
     * value falls to the default.
     */
    public final int action;
    /**
     * Must be of the type the action's branch casts it to, otherwise onClick throws
     * ClassCastException on the click.
     */
    public final Object target;

    public ActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                DownloadButtonBinder binder = (DownloadButtonBinder) target;
                String itemKey = binder.key;
                Channel item = binder.item;
                MainActivity activity = binder.activity;
                // Status is read again before deciding, so the branch follows the download's
                // current state rather than the state at the last refresh.
                binder.refreshStatus();
                // Running, paused and pending all count as in progress and lead to the cancel
                // prompt.
                if (binder.status == DownloadManager.STATUS_RUNNING
                        || binder.status == DownloadManager.STATUS_PAUSED
                        || binder.status == DownloadManager.STATUS_PENDING) {
                    // The id is copied into a local now, so the dialog's positive button acts on
                    // this download even if the binder's field changes later.
                    long id = binder.downloadId;
                    // The negative button has no listener, so it only closes the dialog and leaves
                    // the download running.
                    new AlertDialog.Builder(activity)
                            .setTitle("إلغاء التحميل؟")
                            .setMessage(item.name)
                            .setPositiveButton("إلغاء التحميل", new DismissListener(binder, id))
                            .setNegativeButton("متابعة التحميل", null)
                            .show();
                } else if (binder.status == DownloadManager.STATUS_SUCCESSFUL) {
                    // A finished download is not restarted; the binder's completion callback runs
                    // instead.
                    binder.onDone.run();
                } else {
                    try {
                        // The file name joins the first 16 characters of the key, the current time
                        // in milliseconds and the item's extension. For example, key
                        // abcdefghijklmnopqrs, time 1234 and extension mp4 give
                        // shark-abcdefghijklmnop-1234.mp4. A key shorter than 16 characters makes
                        // substring throw, which the catch below turns into the toast.
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(binder.url))
                                .setTitle(item.name)
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                .setDestinationInExternalFilesDir(
                                        activity,
                                        Environment.DIRECTORY_MOVIES,
                                        "shark-" + itemKey.substring(0, 16)
                                                + "-" + System.currentTimeMillis()
                                                + "." + item.extension
                                );
                        // The enqueued id is kept on the binder and stored in prefs under the item
                        // key, and then the status is read again straight away.
                        binder.downloadId = binder.downloadManager.enqueue(request);
                        binder.prefs.edit()
                                .putLong(itemKey, binder.downloadId)
                                .apply();
                        binder.refreshStatus();
                    } catch (Exception e) {
                        // If building or enqueuing the request throws, only this toast appears and
                        // neither downloadId nor prefs is updated.
                        Toast.makeText(activity, "تعذر بدء التحميل", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case 1: {
                ((MainActivityAction) target).run();
                break;
            }
            case 2: {
                ((MiniPlayer) target).enterFullscreen();
                break;
            }
            case 3: {
                // Passes the negation of the target's r0 flag to o.
                m2.t_2 panel = (m2.t_2) target;
                panel.o(!panel.r0);
                break;
            }
            case 4: {
                m2.i_2 subSettings = (m2.i_2) target;
                m2.t_2 panel = subSettings.f;
                z.o0_2 player = panel.q0;
                // This branch and case 6 go on only when the player is non-null and d(29) returns
                // true. Otherwise the click does nothing and r stays open.
                if (player != null && ((i1.e_2) player).d(29)) {
                    w0.k_2 current = (w0.k_2) ((h0.c0_2) panel.q0).M();
                    // Copies the current M() value, applies b(1) and l(1, false), and hands the
                    // result to a0. It then sets the second entry of the menu's d array to the
                    // auto track-selection string and dismisses r.
                    w0.j_2 builder = new w0.j_2(current);
                    builder.b(1);
                    builder.l(1, false);
                    z.y0_2 updated = builder.a();
                    ((h0.c0_2) player).a0(updated);
                    m2.o_2 menu = panel.m;
                    Resources res = panel.getResources();
                    menu.d[1] = res.getString(R.string.exo_track_selection_auto);
                    panel.r.dismiss();
                }
                break;
            }
            case 5: {
                m2.n_2 holder = (m2.n_2) target;
                m2.t_2 panel = holder.w;
                p2.w_2 holderAdapter = holder.r;
                // Stays -1 unless the holder has an adapter, sits in a list with an adapter, and
                // that attached adapter is the holder's own. A stale or detached holder therefore
                // falls to the dismiss branch.
                int position = -1;
                if (holderAdapter != null) {
                    RecyclerView list = holder.q_3;
                    if (list != null) {
                        Object attachedAdapter = list.getAdapter();
                        if (attachedAdapter != null) {
                            int currentPosition = holder.q_3.D(holder);
                            if (currentPosition != -1 && holder.r == attachedAdapter) {
                                position = currentPosition;
                            }
                        }
                    }
                }
                View anchor = panel.G;
                // Position 0 opens n and position 1 opens p, both anchored to G. Any other
                // position, including -1, dismisses r.
                if (position == 0) {
                    m2.l_2 menu = panel.n;
                    panel.e(menu, anchor);
                } else if (position == 1) {
                    m2.i_2 subSettings = panel.p;
                    panel.e(subSettings, anchor);
                } else {
                    panel.r.dismiss();
                }
                break;
            }
            case 6: {
                m2.i_2 subSettings = (m2.i_2) target;
                m2.t_2 panel = subSettings.f;
                z.o0_2 player = panel.q0;
                if (player != null && ((i1.e_2) player).d(29)) {
                    w0.k_2 current = (w0.k_2) ((h0.c0_2) panel.q0).M();
                    w0.j_2 builder = new w0.j_2(current);
                    // Unlike case 4, applies b(3), e(), i(null) and k(), and leaves the menu text
                    // untouched before dismissing r.
                    builder.b(3);
                    builder.e();
                    builder.i(null);
                    builder.k();
                    z.y0_2 updated = builder.a();
                    ((h0.c0_2) player).a0(updated);
                    panel.r.dismiss();
                }
                break;
            }
            default: {
                // Every code other than 0 to 6 lands here, so for any unlisted action the target
                // must be an m2.y_2.
                m2.y_2 controlView = (m2.y_2) target;
                controlView.g();
                // The clicked view's id decides whether r or s is started. A view with neither id
                // only gets the g() call.
                if (v.getId() == R.id.exo_overflow_show) {
                    controlView.r.start();
                } else if (v.getId() == R.id.exo_overflow_hide) {
                    controlView.s.start();
                }
                break;
            }
        }
    }
}
