/*
 * Checks that favourites and watch history belong to each account and survive an activity restart.
 * History is cut to the history_limit setting, newest first. Lists in the shared "personal"
 * preferences move into the restored account once, and do not come back after that account's
 * preferences are cleared. tap finds views by content description, and shows selects a library
 * category by name and compares the listed ids in order.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.ui.Channel;
import app.ui.TextPair;

@RunWith(RobolectricTestRunner.class)
public class FavouritesHistoryTest {
    @Test
    public void listsArePerAccountSurviveARestartAndHistoryIsCapped() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123").openSection("vod");
            // With a limit of 2, playing 201, 202 and 203 keeps only 203 and 202, newest first.
            app.activity.getSharedPreferences("display", 0).edit().putString("history_limit", "2").commit();
            for (String id : new String[] {"201", "202", "203"}) {
                app.openItem(id);
                if (id.equals("201")) tap(app, "المفضلة");
                // Playing records history; two back presses return to the library list for the
                // next item.
                Screen.text(app.root(), "▶ تشغيل").performClick();
                app.activity.onBackPressed();
                app.activity.onBackPressed();
            }
            app.restart();
            MainActivity a = app.openSection("vod").activity;
            // "@fav" and "@history" are the library categories showing the two lists.
            shows(a, "@fav", "201");
            shows(a, "@history", "203", "202");
            app.activity.onBackPressed();
            tap(app, "الاشتراكات");
            tap(app, "إضافة اشتراك");
            app.login("صالح", "p@ss/w rd+1").openSection("vod").openItem("202");
            tap(app, "المفضلة");
            // The second account sees only its own favourite, and its history is empty because
            // nothing was played.
            assertEquals(Set.of("vod:202"), a.favorites);
            assertEquals(Collections.emptyList(), a.history);
            a.onBackPressed();
            a.onBackPressed();
            tap(app, "الاشتراكات");
            // Switching back to demo loads its stored lists again.
            tap(app, "demo");
            assertEquals(Set.of("vod:201"), a.favorites);
            assertEquals(Arrays.asList("vod:203", "vod:202"), a.history);
        }
    }

    @Test
    public void sharedListsMoveToTheRestoredAccountOnlyOnce() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123");
            // Writes the lists under the shared "personal" keys, which the next start moves into
            // the logged-in account.
            app.activity.getSharedPreferences("personal", 0).edit().putStringSet("favorites", Set.of("vod:202")).putString("history", "[\"vod:203\"]").commit();
            app.restart();
            assertEquals(Set.of("vod:202"), app.activity.favorites);
            assertEquals(List.of("vod:203"), app.activity.history);
            // After the account's own preferences are cleared, a restart must not copy the shared
            // lists in again.
            app.activity.getSharedPreferences(app.activity.accountPrefsName(), 0).edit().clear().commit();
            app.restart();
            assertTrue(app.activity.favorites.isEmpty());
        }
    }

    /** Clicks the visible view with this description (icon buttons, account tiles) and runs the looper. */
    static void tap(App app, String description) {
        for (View v : Screen.all(app.root())) {
            // Stops at the first match, so only one view is clicked.
            if (description.equals(String.valueOf(v.getContentDescription()))) { v.performClick(); break; }
        }
        Screen.waitFor(() -> !app.activity.loadingBusy);
    }

    /** Picks a category of the library and checks the ids it lists, in order. */
    static void shows(MainActivity a, String category, String... ids) {
        for (int i = 0; i < a.categoryAdapter.categories.size(); i++) {
            // There is no break, so every category with this name is clicked.
            if (((TextPair) a.categoryAdapter.categories.get(i)).name.equals(category)) a.categoryList.performItemClick(null, i, i);
        }
        List<String> expected = Arrays.asList(ids);
        // The category name is the failure message, and ids must match in order.
        assertTrue(category, Screen.waitFor(() -> expected.equals(a.visibleItems.stream().map(c -> c.id).toList())));
    }
}
