/*
 * Logs in as demo, opens film 201 in the vod section and checks every detail text on its page. It
 * then plays the film, goes back and checks the stored watch position, duration and progress bar,
 * and confirms the next play offers to resume from that position. The second test fails the
 * panel's details request, checks the error dialog, then clears the fault and retries from that
 * dialog until the details screen opens.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailsTest {
    @Test
    public void movieShowsDetailsPlaysStoresItsPositionAndOffersResume() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123").openSection("vod").openItem("201");
            MainActivity a = app.activity;
            View root = app.root();
            // Each text must be visible somewhere under the root; passing the text as the
            // assertion message names whichever one is missing.
            for (String text : new String[] {"رحلة إلى البحر", "★★★★☆", "سامي يوسف", "2023-08-10", "00:01:30", "دراما", "ليلى, كريم",
                    "عائلة تقضي صيفها على الشاطئ.", "Download", "مشاهدة إعلان الفيلم"}) {
                assertNotNull(text, Screen.text(root, text));
            }
            Screen.text(root, "▶ تشغيل").performClick();
            // Waits until the player exists and has played more than 3000 ms, so that a later back
            // press has a position worth storing.
            assertTrue(Screen.waitFor(() -> a.player != null && a.player.getCurrentPosition() > 3000));
            assertNotNull(a.overlay);
            // The media path is built from the login user, the password and the item id.
            assertEquals("/movie/demo/demo123/201.mp4", a.player.getCurrentMediaItem().localConfiguration.uri.getPath());
            a.onBackPressed();
            // The watch store is a per-account SharedPreferences file whose keys are
            // "vod:201-position" and "vod:201-duration".
            SharedPreferences watch = a.getSharedPreferences("watch-" + a.accountPrefsName(), 0);
            assertTrue(watch.getLong("vod:201-position", 0) > 3000);
            // 90000 ms is the 00:01:30 running time shown on the details page: 1 min 30 s × 60000
            // ms per min... that is, 90 s × 1000.
            assertEquals(90000, watch.getLong("vod:201-duration", 0));
            assertTrue(((ProgressBar) Screen.tag(root, "watch-progress-vod:201")).getProgress() > 0);

            Screen.text(root, "▶ تشغيل").performClick();
            Screen.idle();
            // Read after the second play click so it is the exact position the resume dialog
            // offers, which the resumed player must not start before.
            long offered = watch.getLong("vod:201-position", 0);
            AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("استئناف المشاهدة", shadowOf(resume).getTitle().toString());
            resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // In Media3, playback state 3 is STATE_READY.
            assertTrue(Screen.waitFor(() -> a.player != null && a.player.getPlaybackState() == 3));
            assertTrue(a.player.getCurrentPosition() >= offered);
        }
    }

    @Test
    public void aFailedDetailsLoadOffersARetry() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123").openSection("vod");
            MainActivity a = app.activity;
            app.servers.log.fail("panel", "/player_api.php", 503, -1);
            a.channelList.performItemClick(null, 0, 0);
            // The error dialog is read only after loading has finished, so it is the latest
            // dialog.
            assertTrue(Screen.waitFor(() -> !a.loadingBusy));
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("تعذر تحميل التفاصيل. تحقق من الاتصال وأعد المحاولة.", shadowOf(error).getMessage().toString());
            app.servers.log.clearFaults();
            error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The retry succeeds only because clearFaults ran before the positive button was
            // pressed.
            assertTrue(Screen.waitFor(() -> "details".equals(a.screenName)));
        }
    }
}
