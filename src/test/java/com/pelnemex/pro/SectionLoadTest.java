/*
 * Opens each catalog section from its home tile, checking the progress bar, the toast, the "last
 * updated" label and exactly one categories request and one list request. A second tap then opens
 * the library from memory with no new request. Then come the refresh button and the retry label on
 * a panel error. After a restart, a tile opens from the cached file without requests, and the
 * library's refresh adds a new item. A refresh_hours setting makes a file older than that limit
 * load again.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.Catalog;

@RunWith(RobolectricTestRunner.class)
public class SectionLoadTest {
    @Test
    public void tilesLoadEachSectionThenOpenItFromTheCacheAndTheButtonRefreshes() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123");
            MainActivity a = app.activity;
            // section, list action, item count, one category label
            String[][] sections = {{"live", "get_live_streams", "3", "أخبار"}, {"vod", "get_vod_streams", "3", "أفلام عربية"}, {"series", "get_series", "1", "مسلسلات"}};
            for (String[] s : sections) {
                Screen.tag(app.root(), "home-section-" + s[0]).performClick();
                // The progress bar is checked right after the click, before any looping, so it
                // must become visible at once.
                assertEquals(View.VISIBLE, a.progressBars.get(s[0]).getVisibility());
                // The section name is the assertion message; loading counts as done only once the
                // section is cached and loadingBusy has cleared.
                assertTrue(s[0], Screen.waitFor(() -> a.sessionCache.get(s[0]) != null && !a.loadingBusy));
                assertEquals("تم تحديث المحتوى، اضغط على القسم لفتحه", ShadowToast.getTextOfLatestToast());
                assertTrue(a.downloadButtons.get(s[0]).getText().toString().startsWith("آخر تحديث: "));
                assertEquals(View.GONE, a.progressBars.get(s[0]).getVisibility());
                // The categories action is built from the section name, for example
                // "get_live_categories" for live.
                assertEquals(1, app.servers.log.countAction("get_" + s[0] + "_categories"));
                assertEquals(1, app.servers.log.countAction(s[1]));
                // the second open comes from memory, without a request
                Screen.tag(app.root(), "home-section-" + s[0]).performClick();
                // The second tap on the same tile opens the library instead of loading.
                assertTrue(Screen.waitFor(() -> "library".equals(a.screenName)));
                assertEquals(Integer.parseInt(s[2]), a.section.channels.size());
                // On failure, the dump of the screen is the message, to show what was visible
                // instead of the category label.
                assertNotNull(Screen.dump(app.root()), Screen.text(app.root(), s[3]));
                assertEquals(1, app.servers.log.countAction(s[1]));
                Screen.text(app.root(), "الرئيسية").performClick();
                assertTrue(Screen.waitFor(() -> "home".equals(a.screenName)));
                // Back on home, focus returns to the tile just used.
                assertTrue(Screen.tag(app.root(), "home-section-" + s[0]).isFocused());   // last_home_section
            }
            // the refresh button reloads from the panel
            a.downloadButtons.get("live").performClick();
            // A refresh counts a second list request for live.
            assertTrue(Screen.waitFor(() -> app.servers.log.countAction("get_live_streams") == 2 && !a.loadingBusy));
            // a panel error shows the retry label
            app.servers.log.fail("panel", "/player_api.php", 503, -1);
            Button vod = a.downloadButtons.get("vod");
            vod.performClick();
            // The label is read on each poll, and its last value is the failure message.
            assertTrue(vod.getText().toString(), Screen.waitFor(() -> "تعذر التحميل · اضغط لإعادة المحاولة".equals(vod.getText().toString())));
            app.servers.log.clearFaults();
            // after a restart the tile opens the cached file at once, without a request
            app.restart();
            // The log is cleared after the restart, so every count below starts from zero.
            app.servers.log.clear();
            // Right after the restart, the label already shows the last update, taken from the
            // cached file.
            assertTrue(app.activity.downloadButtons.get("vod").getText().toString().startsWith("آخر تحديث: "));
            Screen.tag(app.root(), "home-section-vod").performClick();
            assertTrue(Screen.waitFor(() -> "library".equals(app.activity.screenName)));
            assertEquals(3, ((Catalog) app.activity.sessionCache.get("vod")).channels.size());
            // Opening from the cached file makes neither the categories request nor the list
            // request.
            assertEquals(0, app.servers.log.countAction("get_vod_categories") + app.servers.log.countAction("get_vod_streams"));
            // the library's own "تحديث" reloads the open section from the panel
            synchronized (app.servers.panel) {
                // Item 204 is added under the panel's lock, which server threads also use, so the
                // panel now has four vod items.
                app.servers.panel.data().getJSONObject("vod").getJSONArray("items").put(new org.json.JSONObject()
                        .put("id", 204).put("name", "New Film").put("category", "11").put("added", "2024-09-09"));
            }
            Screen.text(app.root(), "تحديث").performClick();
            // Three cached items plus the new one give four visible items once loading ends.
            assertTrue(Screen.waitFor(() -> app.activity.visibleItems.size() == 4 && !app.activity.loadingBusy));
            assertEquals(4, ((Catalog) app.activity.sessionCache.get("vod")).channels.size());
            // with display/refresh_hours set, a cached file older than that is loaded again
            MainActivity b = app.activity;
            // refresh_hours is stored as a string, here one hour.
            b.getSharedPreferences("display", 0).edit().putString("refresh_hours", "1").commit();
            // Setting the file's time 2 × 3600000 = 7200000 ms back makes it two hours old, past
            // the one-hour limit.
            b.sectionFor("series").cacheFile().setLastModified(System.currentTimeMillis() - 2 * 3600000L);
            Screen.text(app.root(), "الرئيسية").performClick();
            Screen.tag(app.root(), "home-section-series").performClick();
            // A count of exactly 1 holds because the log was cleared at the restart and series was
            // not loaded after it, so only the stale-cache reload counts.
            assertTrue(Screen.waitFor(() -> app.servers.log.countAction("get_series") == 1 && !b.loadingBusy));
        }
    }
}
