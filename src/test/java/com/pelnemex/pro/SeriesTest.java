/*
 * Drives a logged-in app through series item 301: the synopsis expands, the season picker switches
 * the episode list, the cast and episode tabs swap each other out, and an episode plays from a URL
 * built from the credentials and episode id. After backing out, the episode's resume control opens
 * a dialog whose negative button plays the same episode again from near the start.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest {
    @Test
    public void seriesShowsBothSeasonsTheirEpisodesTheCastAndPlaysAnEpisode() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123").openSection("series").openItem("301");
            MainActivity a = app.activity;
            View root = app.root();
            assertNotNull(Screen.text(root, "البداية"));
            assertNotNull(Screen.text(root, "الزائر"));
            Screen.text(root, "اقرأ أكثر").performClick();
            // Expanding the synopsis removes its line limit, so getMaxLines reports
            // Integer.MAX_VALUE rather than a small cap.
            assertEquals(Integer.MAX_VALUE, Screen.text(root, "حكاية ثلاثة أجيال في بيت واحد.").getMaxLines());

            Screen.tag(root, "season-selector").performClick();
            // The season choices live in the dialog's own window, so they are searched from its
            // decor view, not from the activity root.
            View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertNotNull(Screen.text(picker, "الموسم 1"));
            Screen.text(picker, "الموسم 2").performClick();
            assertNotNull(Screen.text(root, "الموسم 2 ▾"));
            // Season 1's episode title is gone, so picking a season replaces the list instead of
            // appending to it.
            assertNull(Screen.text(root, "البداية"));
            assertNotNull(Screen.text(root, "الحلقة 2"));
            Screen.text(root, "الممثلون").performClick();
            assertNotNull(Screen.text(root, "منى, سعيد"));
            // While the cast tab is shown, the season 2 episode title is absent from the tree;
            // clicking the episodes tab brings it back.
            assertNull(Screen.text(root, "العودة"));
            Screen.text(root, "الحلقات (2)").performClick();
            assertNotNull(Screen.text(root, "العودة"));

            Screen.text(root, "Play - S2:E1").performClick();
            // Waits past 2000 ms of playback so that a saved position exists for the resume dialog
            // later.
            assertTrue(Screen.waitFor(() -> a.player != null && a.player.getCurrentPosition() > 2000));
            assertEquals("/series/demo/demo123/3201.mkv", a.player.getCurrentMediaItem().localConfiguration.uri.getPath());
            // Index 0 is checked, so the series just played is expected at the front of history,
            // keyed "series:" plus the item id.
            assertEquals("series:301", a.history.get(0));
            a.onBackPressed();
            // The resume control is found by content description (play mark plus episode title),
            // and every view that matches is clicked.
            for (View v : Screen.all(root)) if ("▶  العودة".equals(String.valueOf(v.getContentDescription()))) v.performClick();
            Screen.idle();
            AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("استئناف المشاهدة", org.robolectric.Shadows.shadowOf(resume).getTitle().toString());
            // State 3 is Player.STATE_READY; the position under 2000 ms shows this button starts
            // over rather than resuming.
            resume.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertTrue(Screen.waitFor(() -> a.player != null && a.player.getPlaybackState() == 3));
            assertTrue(a.player.getCurrentPosition() < 2000);
            assertEquals("/series/demo/demo123/3201.mkv", a.player.getCurrentMediaItem().localConfiguration.uri.getPath());
        }
    }
}
