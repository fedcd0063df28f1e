/*
 * Click handler that switches a PlayerController's ExoPlayer to one chosen track. It copies the
 * current track-selection parameters, re-enables the track type passed as channelIndex, and sets
 * an override that selects track index mode within the stored group.
 */
package app.ui;

import android.view.View;

import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.common.collect.ImmutableList;

public final class ChannelClickListener implements View.OnClickListener {

    public final PlayerController owner;

    public final int channelIndex;

    public final Tracks.Group track;

    public final int mode;

    public ChannelClickListener(PlayerController controller, int channelIndex, Tracks.Group track, int mode) {
        this.owner = controller;
        this.channelIndex = channelIndex;
        this.track = track;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        ExoPlayer player = owner.player;
        TrackSelectionParameters parameters = player.getTrackSelectionParameters();
        TrackSelectionParameters.Builder builder = parameters.buildUpon();
        // A disabled track type ignores overrides, so it must be switched back on for the choice
        // to take effect.
        builder.setTrackTypeDisabled(channelIndex, false);
        builder.setOverrideForType(new TrackSelectionOverride(track.getMediaTrackGroup(), ImmutableList.of(mode)));
        player.setTrackSelectionParameters(builder.build());
    }
}
