/*
 * Listens for the platform's audio-becoming-noisy broadcast and hands the reaction to TaskRunner
 * type 1 on the given handler, which acts through the listener only while the owning
 * SpatializerHelper is flagged registered.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.HandlerWrapper;

import player.SessionListener;

public final class AudioNoisyReceiver extends BroadcastReceiver {
    public final SpatializerHelper owner;
    public final HandlerWrapper handler;
    public final SessionListener listener;

    public AudioNoisyReceiver(SpatializerHelper owner, HandlerWrapper handler,
                              SessionListener listener) {
        this.owner = owner;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and the work runs later on the handler's thread rather than
        // inside onReceive.
        if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
            TaskRunner runnable = new TaskRunner(1, this);
            handler.post(runnable);
        }
    }
}
