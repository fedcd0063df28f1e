package app.ui;

import android.view.View;

public final class ChannelClickListener implements View.OnClickListener {

    public final PlayerController owner;

    public final int channelIndex;

    public final z.z0_2 track;

    public final int mode;

    public ChannelClickListener(PlayerController controller, int channelIndex, z.z0_2 track, int mode) {
        this.owner = controller;
        this.channelIndex = channelIndex;
        this.track = track;
        this.mode = mode;
    }

    /**
     * The new parameters are built from the player's current ones and applied back to that same
     * player.
     */
    @Override
    public final void onClick(View view) {
        h0.c0_2 player = (h0.c0_2) owner.player;
        w0.k_2 parameters = (w0.k_2) player.M();
        w0.j_2 builder = new w0.j_2(parameters);
        builder.l(channelIndex, false);
        builder.f(new z.v0_2(track.b, v2.g0_2.n(mode)));
        player.a0(builder.a());
    }
}
