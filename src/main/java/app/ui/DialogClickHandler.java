/*
 * Click listener whose kind picks one of four actions on target, with index as the chosen position
 * or value. It can solo one player's audio, disable a track type, forward a list choice to a
 * DialogBuilder's listener, or pass a selection on in the default case.
 */
package app.ui;

import android.view.View;

import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;

/** Click listener shared by several views; {@code kind} selects the action. */
public final class DialogClickHandler implements View.OnClickListener {
    public final int kind, index;
    public final Object target;

    public DialogClickHandler(int index, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
        // Only the selected player stays audible.
        PlaybackController p = (PlaybackController) target;
        int i = index;
        // Every other player is set to volume 0, so an index past the list's end leaves all of
        // them muted.
        for (int j = 0; j < p.players.size(); j++) {
            ExoPlayer player = (ExoPlayer) p.players.get(j);
            ExoPlayer ip = player;
            ip.setVolume(j == i ? 1f : 0f);
        }
        return;
    }
            case 1: {
        PlayerController p = (PlayerController) target;
        int idx = index;
        ExoPlayer ip = p.player;
        TrackSelectionParameters params = ip.getTrackSelectionParameters();
        TrackSelectionParameters.Builder builder = params.buildUpon();
        // Here index is used as a track type, not a list position; buildUpon keeps every other
        // selection setting as it was.
        builder.setTrackTypeDisabled(idx, true);
        ip.setTrackSelectionParameters(builder.build());
        return;
    }
            case 2: {
        DialogBuilder b = (DialogBuilder) target;
        if (b.listener != null)
            b.listener.onClick(b.stack, index);
        return;
    }
            default: {
        m2.l_2 holder = (m2.l_2) target;
        m2.t_2 subtitleHub = holder.f;
        int selectedIndex = holder.e;
        int i = index;
        // Picking the entry already at the stored index skips the call, but the dialog is
        // dismissed either way.
        if (i != selectedIndex) {
            m2.t_2.b(subtitleHub, holder.d[i]);
        }
        subtitleHub.r.dismiss();
        return;
    }
        }
    }
}
