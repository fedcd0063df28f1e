package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.PictureInPictureParams;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import app.ui.MiniPlayer;

/** Job: mini player and picture-in-picture (issue 19), on a mobile layout. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {
    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Plays live channel {@code position}, then goes back twice: overlay closed, then home with the floating player. */
    static ExoPlayer playThenGoHome(App app, int position) {
        MainActivity a = app.openSection("live").activity;
        a.channelList.performItemClick(null, position, position);
        assertTrue(Screen.waitFor(() -> a.player.getPlaybackState() == Player.STATE_READY));
        ExoPlayer player = a.player;
        a.getOnBackPressedDispatcher().onBackPressed();
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(Screen.waitFor(() -> "home".equals(a.screenName) && a.pipHost != null));
        assertSame(player, a.pipHost.player);
        assertSame(a.rootView, a.pipHost.root.getParent());
        assertTrue(player.isPlaying());
        return player;
    }

    static void pictureInPicture(MainActivity a, boolean on) {
        a.onPictureInPictureModeChanged(on, new Configuration(a.getResources().getConfiguration()));
    }

    /** Runs {@code action} and returns the last params the activity passed to setPictureInPictureParams, or null. */
    static PictureInPictureParams pipParamsSetDuring(Runnable action) throws Exception {
        // Robolectric keeps no copy of them, so the controller they are sent to is wrapped meanwhile.
        Class<?> client = Class.forName("android.app.ActivityClient");
        Class<?> type = Class.forName("android.app.IActivityClientController");
        Method current = client.getDeclaredMethod("getActivityClientController");
        current.setAccessible(true);
        Object real = current.invoke(null);
        AtomicReference<PictureInPictureParams> last = new AtomicReference<>();
        Method set = client.getMethod("setActivityClientController", type);
        Object previous = set.invoke(null, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            if (m.getName().equals("setPictureInPictureParams")) last.set((PictureInPictureParams) args[1]);
            return m.invoke(real, args);
        }));
        try { action.run(); } finally { set.invoke(null, previous); }
        return last.get();
    }

    @Test
    public void miniPlayerAndPictureInPicture() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        try (App app = App.start()) {
            MainActivity a = app.login("demo", "demo123").activity;

            // Dragging the floating player onto "إغلاق" closes it and releases its player.
            ExoPlayer first = playThenGoHome(app, 0);
            MiniPlayer mini = a.pipHost;
            Rect box = new Rect();
            mini.root.getGlobalVisibleRect(box);
            touch(mini.playerView, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY());
            touch(mini.playerView, MotionEvent.ACTION_MOVE, box.centerX() - 30, box.centerY() + 30);
            assertTrue(Screen.waitFor(() -> mini.closeLabel.getWidth() > 0));
            assertEquals("إغلاق", mini.closeLabel.getText().toString());
            Rect label = new Rect();
            mini.closeLabel.getGlobalVisibleRect(label);
            touch(mini.playerView, MotionEvent.ACTION_MOVE, label.centerX(), label.centerY());
            touch(mini.playerView, MotionEvent.ACTION_UP, label.centerX(), label.centerY());
            assertNull(a.pipHost);
            assertTrue(first.isReleased());
            assertNull(mini.root.getParent());

            // Picture-in-picture with the floating player: only it stays, the rest comes back after.
            ExoPlayer player = playThenGoHome(app, 1);
            View liveTile = Screen.tag(a.rootView, "home-section-live");
            pictureInPicture(a, true);
            assertTrue(!liveTile.isShown() && a.pipHost.root.isShown());
            pictureInPicture(a, false);
            assertTrue(liveTile.isShown());

            // A tap opens it full screen with its own overlay and zoom cycle.
            touch(a.pipHost.playerView, MotionEvent.ACTION_DOWN, 5, 5);
            touch(a.pipHost.playerView, MotionEvent.ACTION_UP, 6, 6);
            assertTrue(a.pipHost.expanded);
            assertEquals("Sport One", a.pipHost.transition.titleView.getText().toString());
            Screen.text(a.pipHost.root, "نسبة أبعاد").performClick();
            assertEquals("تكبير", a.pipHost.transition.noticeView.getText().toString());
            assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, a.pipHost.playerView.getResizeMode());

            // Back returns to the channel's category, where the same player carries on.
            a.getOnBackPressedDispatcher().onBackPressed();
            Screen.idle();
            assertNull(a.pipHost);
            assertEquals("library", a.screenName);
            assertSame(player, a.player);
            assertTrue(player.isPlaying());

            // Leaving the app while playing: the activity itself turns on auto-enter
            // picture-in-picture, and the system enters it with those params; only the player
            // shows, and stopping in picture-in-picture stops and clears it.
            PictureInPictureParams params = pipParamsSetDuring(() -> app.controller.userLeaving());
            assertTrue(params != null && params.isAutoEnterEnabled());
            a.enterPictureInPictureMode(params);
            pictureInPicture(a, true);
            for (int i = 0; i < a.rootView.getChildCount(); i++) {
                View child = a.rootView.getChildAt(i);
                assertEquals(child == a.miniPlayer ? View.VISIBLE : View.INVISIBLE, child.getVisibility());
            }
            app.controller.pause().stop();
            assertEquals(Player.STATE_IDLE, player.getPlaybackState());
            assertEquals(0, player.getMediaItemCount());
        }
    }
}
