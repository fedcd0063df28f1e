/*
 * Plays live channels and works each overlay control. This covers title and status, tap to show
 * controls and the automatic hide, channel stepping through the seek buttons, play and pause,
 * resize mode, brightness, lock, cast, track settings, the channel list over the player, and
 * recovery from a failing stream. A second test picks TV on the first-run screen and checks that
 * the lock button stays hidden. playing() yields a path only once the player is ready, so a wait
 * on it passes only after a stream has actually loaded.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import app.ui.PlayerController;

/** Job: play a live channel with the player overlay (issue 15). */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    /**
     * Returns null unless the player is READY, so a queued but unloaded item never matches an
     * expected path.
     */
    static String playing(MainActivity a) {
        return a.player.getPlaybackState() == Player.STATE_READY ? a.player.getCurrentMediaItem().localConfiguration.uri.getPath() : null;
    }

    /**
     * Returns the first view whose content description equals the text; String.valueOf makes a
     * missing description "null", so it never matches.
     */
    static View described(View root, String description) {
        for (View v : Screen.all(root)) if (description.equals(String.valueOf(v.getContentDescription()))) return v;
        return null;
    }

    @Test
    public void liveChannelPlaysWithOverlayControls() throws Exception {
        try (App app = App.start()) {
            MainActivity a = app.login("demo", "demo123").openSection("live").activity;
            // A null view with position 0 as the id: the listener works from the position alone,
            // and position 0 is the 101 stream.
            a.channelList.performItemClick(null, 0, 0);
            assertTrue(Screen.waitFor(() -> "/live/demo/demo123/101.ts".equals(playing(a))));
            PlayerController overlay = a.overlay;
            assertEquals("قناة الأخبار", overlay.titleView.getText().toString());
            assertEquals("يعمل الآن: قناة الأخبار", a.statusText.getText().toString());
            // Starting playback records the current item's key in history.
            assertTrue(a.history.contains(MainActivity.itemKey(a.currentItem)));

            // A tap on the picture shows the controls; they hide again by themselves.
            long t = SystemClock.uptimeMillis();
            // A DOWN and an UP 40 ms apart at the same point make a tap rather than a drag.
            a.playerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
            a.playerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 50, 0));
            assertTrue(Screen.waitFor(() -> overlay.topBar.getVisibility() == View.VISIBLE));
            // This second wait passes only after the controls have hidden themselves with no
            // further input.
            assertTrue(Screen.waitFor(() -> overlay.topBar.getVisibility() != View.VISIBLE));

            // The controls are hidden by now, so they are shown again before their buttons are
            // clicked.
            overlay.showControls();
            Screen.tag(a.rootView, "seek-back-10").performClick();   // "القناة التالية"
            // On live channels, seek-back-10 moves from stream 101 to 102, and seek-forward-10
            // moves back again.
            assertTrue(Screen.waitFor(() -> "/live/demo/demo123/102.ts".equals(playing(a))));
            assertEquals("Sport One", overlay.titleView.getText().toString());
            Screen.tag(a.rootView, "seek-forward-10").performClick();   // "القناة السابقة"
            assertTrue(Screen.waitFor(() -> "/live/demo/demo123/101.ts".equals(playing(a))));

            overlay.playPauseButton.performClick();
            // Play/pause only toggles playWhenReady; the item stays loaded.
            assertFalse(a.player.getPlayWhenReady());
            overlay.playPauseButton.performClick();
            assertTrue(a.player.getPlayWhenReady());

            Screen.text(a.rootView, "نسبة أبعاد").performClick();
            // The first aspect-ratio press switches to zoom and announces it in the notice view.
            assertEquals("تكبير", overlay.noticeView.getText().toString());
            assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, a.playerView.getResizeMode());

            // One D-pad right press on the brightness control sets the window brightness to 0.55.
            described(a.rootView, "السطوع").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertEquals(0.55f, a.getWindow().getAttributes().screenBrightness, 0.001f);

            described(a.rootView, "قفل التحكم").performClick();
            assertTrue(overlay.locked);
            // Locking hides the bottom bar. The unlock button carries its own description, and
            // clicking it restores the controls for the steps that follow.
            assertEquals(View.GONE, overlay.bottomBar.getVisibility());
            described(a.rootView, "فتح قفل التحكم").performClick();

            described(a.rootView, "إرسال الشاشة").performClick();
            // Casting fires an intent with the system cast-settings action, which Robolectric
            // records instead of starting.
            assertEquals("android.settings.CAST_SETTINGS", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

            described(a.rootView, "إعدادات التشغيل").performClick();
            assertEquals("tracks", overlay.listPanel.getTag());
            // Back closes the open tracks panel and reports it handled the key.
            assertTrue(overlay.handleBack());

            // The channel list over the player: picking a channel plays it and closes the list.
            Screen.text(a.rootView, "قائمة القنوات").performClick();
            assertTrue(a.listOpen);
            // Picking position 2 from the list over the player plays stream 103 and closes the
            // list.
            a.channelList.performItemClick(null, 2, 2);
            assertFalse(a.listOpen);
            assertTrue(Screen.waitFor(() -> "/live/demo/demo123/103.ts".equals(playing(a))));
            assertEquals("قناة بلا دليل", overlay.titleView.getText().toString());

            // A dead stream: the retry controller announces a retry in 3 s, then plays the channel's
            // .m3u8, whose segment lies on a path of its own.
            app.servers.log.fail("panel", "/live/demo/demo123/101.ts", 503, -1);
            overlay.showControls();
            Screen.tag(a.rootView, "seek-back-10").performClick();
            // The message counts the first of five attempts and the 3-second delay before it.
            String retry = "خطأ في التشغيل، إعادة الاتصال خلال 3 ثواني (1/5)";
            assertTrue(Screen.waitFor(() -> retry.equals(a.statusText.getText().toString())));
            assertEquals(retry, ShadowToast.getTextOfLatestToast());
            assertTrue(Screen.waitFor(() -> "/live/demo/demo123/101.m3u8".equals(playing(a))));
            // The .m3u8 playlist's segment lies under /hls/, and the log shows it was fetched, so
            // playback really came from the fallback.
            assertTrue(app.servers.log.count("panel", "/hls/demo/demo123/101.ts") > 0);
        }
    }

    /** On TV the lock button stays hidden: showing the controls must not bring it back. */
    @Test
    public void tvOverlayHasNoLockButton() throws Exception {
        // App.open stops at the first-run screen, where TV is picked and saved; the wait for the
        // login screen is not asserted.
        try (App app = App.open()) {
            Screen.text(app.root(), "TV").performClick();
            Screen.text(app.root(), "Save").performClick();
            Screen.waitFor(() -> "login".equals(app.activity.screenName));
            MainActivity a = app.login("demo", "demo123").openSection("live").activity;
            a.channelList.performItemClick(null, 0, 0);
            a.overlay.showControls();
            assertEquals(View.VISIBLE, a.overlay.titleView.getVisibility());
            // Even right after showControls, the lock button stays GONE while the title is
            // visible.
            assertEquals(View.GONE, a.overlay.lockButton.getVisibility());
        }
    }
}
