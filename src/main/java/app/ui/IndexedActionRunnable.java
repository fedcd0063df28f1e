/*
 * Runs one of several unrelated jobs chosen by type, with target, index and payload meaning
 * different things in each case: a timed stream recording, a catalog fetch, a popup choice, a
 * details-load failure dialog, subscriber notification, and forwarding to a dispatch receiver. The
 * two constructors differ only in argument order and store the same fields. Cases 0 and 1 do
 * blocking network I/O, so they must run off the UI thread and post their results back with
 * runOnUi or runOnUiThread.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.PopupWindow;

import app.audio.ValueTask;

import events.EventSink;
import events.Subscriber;

import com.pelnemex.pro.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArraySet;

import dispatch.DispatchTask;

public final class IndexedActionRunnable implements Runnable {
    public final int type;
    public final Object target, payload;
    public final int index;

    public IndexedActionRunnable(Object target, int index, Object payload, int type) {
        this.type = type; this.target = target; this.index = index; this.payload = payload;
    }

    public IndexedActionRunnable(Object target, Object payload, int index, int type) {
        this.type = type; this.target = target; this.payload = payload; this.index = index;
    }

    public void run() {
        switch (type) {
            case 0: {
                PlaybackController m = (PlaybackController) target;
                Channel c = (Channel) payload;
                File part = null;
                try {
                    File dir = m.activity.getExternalFilesDir("recordings");
                    if (dir == null) throw new IOException();
                    dir.mkdirs();
                    // Characters other than letters, digits, space, dot, underscore and hyphen
                    // become underscores; the millisecond suffix keeps repeated recordings of one
                    // channel apart.
                    String base = c.name.replaceAll("[^\\p{L}\\p{N} ._-]", "_") + "-" + System.currentTimeMillis();
                    part = new File(dir, base + ".part");
                    // Requests the .ts form of the preferred stream URL and keeps the connection
                    // on the controller, where finally disconnects and clears it.
                    HttpURLConnection conn = (HttpURLConnection) new URL(
                        m.model.preferredStreamUrl(c).replace(".m3u8", ".ts")).openConnection();
                    m.connection = conn;
                    conn.setConnectTimeout(12000);
                    conn.setReadTimeout(15000);
                    if (conn.getResponseCode() != 200) throw new IOException();
                    // index is in minutes: 30 gives 1,800,000 ms.
                    long end = System.currentTimeMillis() + (long) index * 60000L;
                    try (InputStream in = conn.getInputStream();
                         FileOutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[32768];
                        int len;
                        // Stops when recording is deactivated, the duration elapses, the stream
                        // ends, or, after a write, free space drops below 100 MiB.
                        while (m.active && System.currentTimeMillis() < end
                               && (len = in.read(buf)) >= 0) {
                            out.write(buf, 0, len);
                            if (dir.getUsableSpace() < 100L * 1024L * 1024L) break;
                        }
                    }
                } catch (Exception e) {
                    // Report the failure only if the recording was not stopped on purpose
                    if (m.active) m.runOnUi(new RecordingActionRunnable(m, 1));
                } finally {
                    // Always runs: the partial file becomes .ts if anything was written, else it
                    // is deleted, and completion (type 0) is posted to the UI.
                    if (m.connection != null) m.connection.disconnect();
                    m.connection = null;
                    m.active = false;
                    if (part != null) {
                        if (part.length() > 0)
                            part.renameTo(new File(part.getParentFile(),
                                part.getName().replace(".part", ".ts")));
                        else part.delete();
                    }
                    m.runOnUi(new RecordingActionRunnable(m, 0));
                }
                break;
            }
            case 1: {
                MainActivity x = (MainActivity) target;
                XtreamClient h = (XtreamClient) payload;
                try {
                    Catalog s = h.fetchCatalog();
                    // The fetch runs on this thread; success posts the catalog with its request
                    // index, failure posts a ValueTask with the same index.
                    x.runOnUiThread(new PageLoadRunnable(x, index, s, h, 2));
                } catch (Exception ignored) {
                    x.runOnUiThread(new ValueTask(index, 2, x));
                }
                break;
            }
            case 2: {
                PopupWindow p = (PopupWindow) target;
                IntCallback f = (IntCallback) payload;
                // Dismisses the popup before handing the chosen index to the callback.
                p.dismiss();
                f.accept(index);
                break;
            }
            case 3: {
                MainActivity x = (MainActivity) target;
                Channel c = (Channel) payload;
                // index is the request token; a result for an older request or a destroyed
                // activity is dropped, so only the latest request shows the retry dialog.
                if (x.destroyed || index != x.detailsToken) break;
                x.loadingBusy = false;
                x.dismissLoading();
                new AlertDialog.Builder(x)
                    .setMessage("تعذر تحميل التفاصيل. تحقق من الاتصال وأعد المحاولة.")
                    .setPositiveButton("إعادة المحاولة", new DialogClickListener(x, c, 5))
                    .setNegativeButton("رجوع", null)
                    .show();
                break;
            }
            case 4: {
                CopyOnWriteArraySet<Subscriber> subs = (CopyOnWriteArraySet<Subscriber>) target;
                int nextState = index;
                EventSink eventSink = (EventSink) payload;
                for (Subscriber sub : subs) {
                    if (sub.removed) continue;
                    // An index of -1 notifies without adding a state flag; removed subscribers are
                    // skipped.
                    if (nextState != -1) sub.flags.add(nextState);
                    sub.pending = true;
                    eventSink.deliver(sub.listener);
                }
                break;
            }
            default: {
                DispatchTask t = (DispatchTask) target;
                int tag = index;
                Object v = payload;
                t.receiver.handle(tag, v);
                break;
            }
        }
    }
}
