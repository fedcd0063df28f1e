/*
 * Opens the multi-screen view and expects the prefetcher to hold exactly two players, one per
 * pane. Each pane's picker chooses the channel at the same index, and the test checks that
 * player's live URI and the pane's label. It then moves the sound from pane 1 to pane 2 with that
 * pane's sound button. Finally, back must release both players and empty the prefetcher's list.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Job: multi-screen (issue 23). */
@RunWith(RobolectricTestRunner.class)
public class MultiScreenTest {
    /**
     * Collects every visible TextView whose whole text equals the given string; unlike Screen.text
     * this does not trim, and it returns all matches rather than the first.
     */
    static List<View> texts(View root, String text) {
        return Screen.all(root).stream().filter(v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).collect(Collectors.toList());
    }

    @Test
    public void twoPanesPlayWithSoundOnTheChosenOne() throws Exception {
        try (App app = App.start()) {
            MainActivity a = app.login("demo", "demo123").activity;
            Screen.text(app.root(), "شاشة متعددة").performClick();
            // Copied because back empties prefetcher.players, and the test still needs the player
            // objects to check that they were released.
            List<ExoPlayer> players = new ArrayList<>(a.prefetcher.players);
            assertEquals(2, players.size());
            String[] channels = {"قناة الأخبار", "Sport One"};
            for (int pane = 0; pane < 2; pane++) {
                Screen.text(app.root(), "اختيار قناة " + (pane + 1)).performClick();
                assertTrue(Screen.waitFor(() -> Screen.text(app.root(), "اختر قناة") != null));
                // reduce keeps the last ListView in layout order, which is the picker just opened
                // rather than any list beneath it.
                ListView picker = (ListView) Screen.all(app.root()).stream().filter(v -> v instanceof ListView).reduce((x, y) -> y).get();
                // Pane 0 picks row 0 and pane 1 picks row 1, giving streams 101 and 102.
                picker.performItemClick(null, pane, pane);
                ExoPlayer player = players.get(pane);
                assertTrue(Screen.waitFor(() -> player.getPlaybackState() == Player.STATE_READY));
                assertEquals("/live/demo/demo123/10" + (pane + 1) + ".ts", player.getCurrentMediaItem().localConfiguration.uri.getPath());
                assertEquals(1, texts(app.root(), channels[pane]).size());   // the pane's button names its channel
            }
            // Before any sound button is pressed, the second pane starts muted.
            assertEquals(0f, players.get(1).getVolume(), 0f);
            // Index 1 is the second pane's sound button, because texts returns matches in layout
            // order.
            texts(app.root(), "صوت هذه النافذة").get(1).performClick();
            assertEquals(0f, players.get(0).getVolume(), 0f);
            assertEquals(1f, players.get(1).getVolume(), 0f);

            a.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(players.get(0).isReleased() && players.get(1).isReleased());
            assertTrue(a.prefetcher.players.isEmpty());
        }
    }
}
