/*
 * Drives the programme guide and the recorded-programmes list through the real screens, checking
 * the rows built from the panel's guide data and the catch-up URL the app builds for an archived
 * programme. The list, row and pick helpers find a dialog's first ListView, read a row's text
 * through its adapter, and click a row the way a tap would. open goes from a home tile to a
 * channel picker, and guide goes from the picker to one channel's programme list. The single test
 * logs in and loads the live catalog first, then walks both tiles in turn.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.media3.common.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.Catalog;
import app.ui.StackedDialog;

/** Issue 22: the programme guide, the recorded-programmes (archive) list and a catch-up through /timeshift/. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /**
     * Returns the first ListView among the views Screen.all yields under the dialog root, or null
     * while the dialog has none yet, which is what the callers' waits poll on.
     */
    static ListView list(StackedDialog d) {
        for (View v : Screen.all(d.root)) if (v instanceof ListView) return (ListView) v;
        return null;
    }

    /**
     * The row text is the adapter item's toString, so the assertions below depend on how that item
     * formats itself, as start time, separator, then title.
     */
    static String row(ListView l, int i) {
        return l.getAdapter().getItem(i).toString();
    }

    /**
     * Builds a fresh row view through the adapter and passes the position as both position and id,
     * so the item listener gets the same call as a real tap without the row being laid out.
     */
    static void pick(ListView l, int i) {
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
    }

    /** Opens a home tile and returns the channel picker it shows. */
    static ListView open(App app, String tile) {
        Screen.text(app.root(), tile).performClick();
        assertTrue(Screen.waitFor(() -> Screen.page(app.activity) != null && list(Screen.page(app.activity)) != null));
        // The archive tile's dialog is titled with the tile's own text; the guide tile's dialog
        // carries the guide heading instead.
        assertNotNull(Screen.text(Screen.page(app.activity).root, tile.equals("البرامج المسجلة مسبقًا") ? tile : "دليل البرامج"));
        return list(Screen.page(app.activity));
    }

    /** Picks channel i and returns the guide dialog's programme list. */
    static ListView guide(App app, ListView picker, int i) {
        // The current top dialog is kept so the wait only passes once a new dialog has replaced
        // it, since the picker itself already has a list.
        StackedDialog before = Screen.page(app.activity);
        pick(picker, i);
        assertTrue(Screen.waitFor(() -> Screen.page(app.activity) != before && Screen.page(app.activity).listView != null));
        return Screen.page(app.activity).listView;
    }

    @Test
    public void guideArchiveAndCatchUp() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123");
            MainActivity a = app.activity;
            Screen.tag(app.root(), "home-section-live").performClick();
            // The live catalog must be cached and loading finished before a guide tile is used,
            // because the picker lists channels from that cache.
            assertTrue(Screen.waitFor(() -> a.sessionCache.get("live") != null && !a.loadingBusy));

            // The guide: every channel; the news channel's programmes with their base64 titles decoded.
            ListView picker = open(app, "البث المباشر مع دليل البرامج");
            assertEquals(3, picker.getCount());
            ListView programmes = guide(app, picker, 0);
            assertNotNull(Screen.text(Screen.page(a).root, "قناة الأخبار"));
            assertTrue(programmes.getCount() > 3);
            // The regex accepts any date, so the check holds whatever day the test server's guide
            // starts on; the first programme must start at midnight.
            assertTrue(row(programmes, 0), row(programmes, 0).matches("\\d{4}-\\d\\d-\\d\\d 00:00:00  ·  نشرة الأخبار"));
            assertTrue(row(programmes, 1).endsWith("  ·  حوار اليوم"));
            pick(programmes, 1);
            assertNotNull(Screen.text(Screen.page(a).root, "ضيف وحوار حول قضية اليوم."));
            // A programme without an archive shows its description but offers no play button.
            assertNull(Screen.text(Screen.page(a).root, "تشغيل"));
            StackedDialog.dismissAll(a);
            a.showHome();

            // Recorded programmes: only the archive channel, only programmes with an archive; the last one plays as catch-up.
            picker = open(app, "البرامج المسجلة مسبقًا");
            assertEquals(1, picker.getCount());
            assertEquals("قناة الأخبار", row(picker, 0));
            programmes = guide(app, picker, 0);
            int last = programmes.getCount() - 1;
            // The first 16 characters are the date plus hours and minutes, as in "YYYY-MM-DD
            // HH:MM". Turning the space into a colon and then every colon into a dash gives
            // "YYYY-MM-DD-HH-MM".
            String label = row(programmes, last), start = label.substring(0, 16).replace(' ', ':').replace(":", "-");
            // Puts a colon back between the date and the hour, giving "YYYY-MM-DD:HH-MM", the
            // start segment that the timeshift path expects.
            start = start.substring(0, 10) + ":" + start.substring(11);
            // The duration is chosen from the title; any title other than the two named ones falls
            // back to 90 minutes.
            int minutes = label.endsWith("نشرة الأخبار") ? 60 : label.endsWith("حوار اليوم") ? 30 : 90;
            pick(programmes, last);
            Screen.text(Screen.page(a).root, "تشغيل").performClick();
            String path = "/timeshift/demo/demo123/" + minutes + "/" + start + "/101.ts";
            assertEquals(app.servers.panelUrl() + path, a.currentItem.directUrl);
            assertTrue(Screen.waitFor(() -> a.player.getPlaybackState() == Player.STATE_READY));
            // The server log proves the player actually requested the catch-up path, not just that
            // the URL was built.
            assertTrue(app.servers.log.count(path) > 0);
            // The cached catalog still holds all three channels, so the archive picker's single
            // channel comes from filtering the cache, not from replacing it.
            assertEquals(3, ((Catalog) a.sessionCache.get("live")).channels.size());
        }
    }
}
