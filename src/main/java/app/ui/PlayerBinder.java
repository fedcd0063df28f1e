/*
 * Implements three unrelated callbacks over the same three untyped fields, whose types depend on
 * which callback runs. Each method casts them differently, so an instance must be built with
 * values matching the one callback it will serve, or the cast throws ClassCastException.
 */
package app.ui;

import android.widget.Button;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

/**
 * Callbacks over three captured values: an item-selection handler,
 * a listener dispatch, and a track-info factory.
 */
public final class PlayerBinder implements SelectionCallback, c0.i_2, w0.m_2 {
    private final Object state, label, host;

    public PlayerBinder(Object state, Object label, Object host) {
        this.state = state;
        this.label = label;
        this.host = host;
    }

    @Override
    public void onItemSelected(Channel s) {
        PlaybackController recording = (PlaybackController) state;
        TextView playLabel = (Button) label;
        ExoPlayer player = (ExoPlayer) host;
        // Closes the top dialog before relabelling and loading the chosen channel; prepare comes
        // before play so the new item loads.
        StackedDialog.dismissTop(recording.activity);
        playLabel.setText(s.name);
        player.setMediaItem(recording.model.buildMediaSource(s));
        player.prepare();
        player.play();
    }

    @Override
    public void accept(Object listener) {
        m0.d_2 dispatcher = (m0.d_2) state; t0.d0_2 periodId = (t0.d0_2) label; t0.z_2 eventInfo = (t0.z_2) host;
        ((t0.j0_2) listener).B(dispatcher.a, periodId, eventInfo);
    }

    @Override
    public v2.w0_2 c(int groupIndex, z.u0_2 trackGroups, int[] tracks) {
        w0.k_2 parameters = (w0.k_2) state; String firstValue = (String) label; String secondValue = (String) host;
        v2.d0_2 selections = v2.g0_2.i();
        // tracks shares the loop counter, so it must be at least as long as the loop bound.
        for (int g = 0; g < trackGroups.a; g++) {
            selections.b(new w0.l_2(groupIndex, trackGroups, g, parameters, tracks[g], firstValue, secondValue));
        }
        return selections.f();
    }
}
