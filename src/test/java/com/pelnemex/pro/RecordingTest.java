/*
 * Records a live channel through the recordings page twice. The first run fails its connection and
 * must leave no file behind. The second run streams in real time and is stopped after more than
 * 3000 bytes have arrived. The saved .ts must be a leading slice of the generated 30 s stream, and
 * picking it from the list must play it to the end without error. The record helper walks the
 * dialog pages and leaves the caller on home, so each run starts from the same place.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.ui.StackedDialog;
import stubservers.MpegTs;

/** Issue 21: "التسجيلات" → "تسجيل قناة" records a live channel, "إيقاف التسجيل" stops it, the list plays the file. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * The end toast, expected both after the failed run and after the manual stop.
     */
    static final String DONE = "انتهى التسجيل؛ راجع قائمة التسجيلات";

    /**
     * The first visible ListView inside the dialog page, or null while the page has not built its
     * list yet.
     */
    static ListView list(StackedDialog d) {
        for (View v : Screen.all(d.root)) if (v instanceof ListView) return (ListView) v;
        return null;
    }

    static void pick(ListView l, int i) {
        // The row view is built from the adapter and passed in, so a listener that reads the
        // clicked view gets a real row; the position doubles as the id.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
    }

    /** Recordings → record → first channel (قناة الأخبار) → 15 minutes; leaves the length page open. */
    static void record(App app) {
        Screen.tag(app.root(), "home-action-3").performClick();
        Screen.text(Screen.page(app.activity).root, "تسجيل قناة").performClick();
        assertTrue(Screen.waitFor(() -> list(Screen.page(app.activity)) != null));
        // Row 0 is the first channel; the next page asks for the recording length.
        pick(list(Screen.page(app.activity)), 0);
        assertNotNull(Screen.text(Screen.page(app.activity).root, "مدة التسجيل — اترك التطبيق مفتوحًا"));
        // Row 0 of the length list is the 15-minute choice named above; the "→" loop that follows
        // closes pages until none is on top.
        pick(Screen.page(app.activity).listView, 0);
        while (Screen.page(app.activity) != null) Screen.text(Screen.page(app.activity).root, "→").performClick();
    }

    @Test
    public void recordStopListAndPlay() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123");
            MainActivity a = app.activity;
            File dir = a.getExternalFilesDir("recordings");

            // A refused connection: the broken-connection toast, then the end toast, and no file.
            app.servers.log.fail("panel", "/live/", 503, 1);
            // The panel's /live/ path is set to fail with 503, so this run cannot connect to the
            // channel.
            record(app);
            assertTrue(Screen.waitFor(() -> ShadowToast.showedToast(DONE)));
            assertTrue(ShadowToast.showedToast("انقطع التسجيل أو تعذر الاتصال بالقناة"));
            // The failed run must not leave a partial file in the recordings folder.
            assertEquals(0, dir.list().length);

            // The channel now airs in real time (stand-in "realtime"); stop the recording after 3 s of it.
            synchronized (app.servers.panel) {
                // The panel object is shared with the server threads, so it is changed under its
                // own lock.
                app.servers.panel.data().getJSONObject("live").getJSONArray("items").getJSONObject(0).put("realtime", true);
            }
            // Clearing the toasts lets the later assertFalse check only this second run.
            ShadowToast.reset();
            record(app);
            assertTrue(Screen.waitFor(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 3000));
            // While recording, the file keeps a .part suffix; the later name check expects it
            // renamed to .ts after the stop.
            assertTrue(dir.listFiles()[0].getName().endsWith(".part"));
            Screen.tag(app.root(), "home-action-3").performClick();
            assertNotNull(Screen.text(Screen.page(a).root, "التسجيل جارٍ أثناء فتح التطبيق"));
            Screen.text(Screen.page(a).root, "إيقاف التسجيل").performClick();
            assertTrue(Screen.waitFor(() -> ShadowToast.showedToast(DONE)));
            assertFalse(ShadowToast.showedToast("انقطع التسجيل أو تعذر الاتصال بالقناة"));

            // The .ts holds the bytes received: a proper beginning of the 30 s stream, cut off by the stop.
            File[] files = dir.listFiles();
            assertEquals(1, files.length);
            // The file name is the channel name, a dash, a run of digits, and .ts.
            assertTrue(files[0].getName().matches("قناة الأخبار-\\d+\\.ts"));
            byte[] got = Files.readAllBytes(files[0].toPath()), aired = MpegTs.generate("قناة الأخبار", 30, true);
            assertTrue(got.length > 0 && got.length < aired.length);
            // The bytes must match the generated stream from its first byte, so nothing was
            // skipped or reordered before the cut.
            assertArrayEquals(Arrays.copyOf(aired, got.length), got);

            // The list shows it and plays the file.
            Screen.tag(app.root(), "home-action-3").performClick();
            assertTrue(Screen.waitFor(() -> Screen.text(Screen.page(a).root, files[0].getName()) != null));
            pick(Screen.page(a).listView, 0);
            // The player used for the file is the newest one, the last in the prefetcher's list.
            ExoPlayer player = a.prefetcher.players.get(a.prefetcher.players.size() - 1);
            assertEquals(Uri.fromFile(files[0]), player.getCurrentMediaItem().localConfiguration.uri);
            assertTrue(Screen.waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED));
            // Reaching ENDED with no error and at least 1000 ms played shows that the cut-off file
            // still decodes as a stream.
            assertTrue(player.getPlayerError() == null && player.getCurrentPosition() >= 1000);
        }
    }
}
