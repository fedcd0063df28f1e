/*
 * Runs the home search. A query with no match shows the empty message, while a padded query
 * returns one live channel, one movie and one series, in that order. Picking the movie switches to
 * the movie section, opens its details and fetches its info exactly once.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainSearchTest {
    @Test
    public void searchFindsLiveMovieAndSeriesAndPickingOneOpensIt() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123");
            MainActivity a = app.activity;
            search(app, "zzz");
            assertTrue(Screen.waitFor(() -> Screen.text(app.root(), "لا توجد نتائج") != null));
            // The results dialog is closed so the next search starts again from the rail button.
            Screen.text(app.root(), "إغلاق").performClick();
            // The spaces around the query do not stop it matching.
            search(app, "  ال ");
            // The header names the cap of 200 results.
            assertTrue(Screen.dump(app.root()), Screen.waitFor(() -> Screen.text(app.root(), "نتائج البحث (حتى 200)") != null));
            ListView list = (ListView) Screen.all(app.root()).stream().filter(v -> v instanceof ListView).findFirst().get();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(String.valueOf(list.getAdapter().getItem(i)));
            assertEquals(Arrays.asList("قناة الأخبار", "رحلة إلى البحر", "بيت العائلة"), names);
            // picking the movie opens the movies section and its details
            list.performItemClick(null, 1, 1);
            assertTrue(Screen.waitFor(() -> "details".equals(a.screenName)));
            assertEquals("vod", a.account.slot);
            assertEquals("201", a.detailItem.id);
            assertNotNull(Screen.text(app.root(), "رحلة إلى البحر"));
            // Exactly one get_vod_info request, so opening the details fetches the movie's info
            // once.
            assertEquals(1, app.servers.log.countAction("get_vod_info"));
        }
    }

    /**
     * Opens search through rail button 0, types into the first EditText of the screen it shows,
     * and presses the search button.
     */
    static void search(App app, String query) {
        Screen.tag(app.root(), "home-action-0").performClick();
        Screen.idle();
        View root = app.root();
        EditText field = (EditText) Screen.all(root).stream().filter(v -> v instanceof EditText).findFirst().get();
        field.setText(query);
        Screen.text(root, "بحث").performClick();
    }
}
