/*
 * Watches one ExoPlayer for errors and stalls and drives recovery on the main thread. The
 * constructor registers the controller in a static map keyed by player and adds it as listener;
 * static release undoes both before releasing the player. Errors schedule up to five delayed retry
 * tasks with a toast each, and buffering arms a 20-second stall check. Repeated errors or
 * rebuffers on an item tagged with a StreamState switch once to the URI in its name; READY, ENDED
 * or a new item reset the retry state.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;

import com.pelnemex.pro.MainActivity;

import app.audio.DispatchTask;

import java.util.List;
import java.util.WeakHashMap;

/** Handles channel playback retry sequences and player recovery after errors. */
public final class PlaybackRetryController implements Player.Listener {
    public final ExoPlayer player;
    public final Context context;
    /**
     * Both delayed tasks go to this main-thread handler, and removeCallbacks can remove them only
     * because the same task objects are kept in stallTask and retryTask.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int retryCount;
    /**
     * playing turns true on READY and false on each item change, so rebuffers before an item first
     * plays are not counted toward a source swap.
     */
    public boolean released, playing;
    public DispatchTask stallTask, retryTask;
    public Toast toast;
    public String lastError = "";
    // Maps each player to the controller attached to it.
    public static final WeakHashMap playerRegistry = new WeakHashMap();

    public PlaybackRetryController(ExoPlayer player, MainActivity activity) {
        this.player = player;
        // Without an activity the context stays null, and errors update lastError but show no
        // toast.
        context = activity == null ? null : activity.getApplicationContext();
        playerRegistry.put(player, this);
        player.addListener(this);
    }

    /** Stops retries, untracks progress and releases the player. */
    public static void release(ExoPlayer p) {
        PlaybackProgressTracker.unregister(p);
        PlaybackRetryController inf = ((PlaybackRetryController) playerRegistry.remove(p));
        if (inf != null) {
            // Setting released first makes tryRecoverPlayback, schedulePlaybackCheck and
            // onPlayerError do nothing from here on. The listener is removed before p.release(),
            // so release events no longer reach this controller; a player without a controller is
            // still untracked and released.
            inf.released = true;
            inf.cancelRetry();
            p.removeListener(inf);
        }
        p.release();
    }

    /** Tag of the current item as a StreamState, or null if none. */
    public final StreamState getCurrentSource() {
        MediaItem current = player.getCurrentMediaItem();
        // Null comes back when there is no current item, the item has no local configuration, or
        // its tag is some other type.
        Object tag = current == null || current.localConfiguration == null ? null
                : current.localConfiguration.tag;
        return tag instanceof StreamState ? (StreamState) tag : null;
    }

    /** @return true if it actually swapped sources (caller must not re-arm). */
    public final boolean tryRecoverPlayback() {
        StreamState info = getCurrentSource();
        ExoPlayer ip = player;
        MediaItem t = ip.getCurrentMediaItem();
        // active marks a StreamState as already swapped, so each tagged item switches source at
        // most once.
        boolean canSwap = !released && player.getPlayWhenReady() && info != null && t != null
                && !info.active;
        if (!canSwap) {
            return false;
        }
        info.active = true;
        cancelRetry();
        MediaItem.Builder builder = t.buildUpon();
        // buildUpon keeps the tag, so the rebuilt item carries the same StreamState with active
        // now true. A null name clears the URI instead of passing null to Uri.parse.
        builder.setUri(info.name == null ? null : Uri.parse(info.name));
        ip.setMediaItem(builder.build());
        player.prepare();
        return true;
    }

    public final void schedulePlaybackCheck() {
        // Cancelling first keeps at most one stall check pending; none is armed while paused or
        // after the source swap.
        cancelStallCheck();
        StreamState s = getCurrentSource();
        if (!released && player.getPlayWhenReady() && s != null && !s.active) {
            stallTask = new DispatchTask(this, s, 12);
            handler.postDelayed(stallTask, 20000);
        }
    }

    public final void cancelStallCheck() {
        if (stallTask != null) {
            handler.removeCallbacks(stallTask);
        }
        stallTask = null;
    }

    public final void cancelRetry() {
        cancelStallCheck();
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
        }
        retryTask = null;
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        // While a retry task is pending, further errors are ignored, so a burst of errors counts
        // as one retry.
        if (released || retryTask != null || !player.getPlayWhenReady()) {
            return;
        }
        cancelStallCheck();
        StreamState s = getCurrentSource();
        // attempts only grows for a tagged source not yet swapped. The first error sets it to 1
        // and schedules retry 1/5. The next error that reaches here sets it to 2 and swaps if
        // tryRecoverPlayback allows; otherwise a normal retry follows.
        if (s != null && !s.active && ++s.attempts >= 2 && tryRecoverPlayback()) {
            return;
        }
        // After the fifth scheduled retry nothing more is posted. retryCount stays at 5, and each
        // later error only repeats the final toast until READY, ENDED or an item change resets it.
        if (retryCount >= 5) {
            lastError = "تعذر التشغيل بعد 5 محاولات · أعد المحاولة أو اختر قناة أخرى";
            if (context != null) {
                if (toast != null) {
                    toast.cancel();
                }
                (toast = Toast.makeText(context, lastError, Toast.LENGTH_LONG)).show();
            }
            return;
        }
        lastError = "خطأ في التشغيل، إعادة الاتصال خلال 3 ثواني (" + (++retryCount) + "/5)";
        if (context != null) {
            if (toast != null) {
                toast.cancel();
            }
            (toast = Toast.makeText(context, lastError, Toast.LENGTH_LONG)).show();
        }
        retryTask = new DispatchTask(this, error, 13);
        handler.postDelayed(retryTask, 3000);
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Pausing drops pending work. Resuming with an error still set re-enters onPlayerError,
        // and resuming while buffering arms the stall check.
        if (!playWhenReady) {
            cancelRetry();
        } else if (player.getPlayerError() != null) {
            onPlayerError(player.getPlayerError());
        } else if (player.getPlaybackState() == Player.STATE_BUFFERING) {
            schedulePlaybackCheck();
        }
    }

    @Override
    public final void onMediaItemTransition(MediaItem item, int reason) {
        playing = false;
        cancelRetry();
        retryCount = 0;
        lastError = "";
    }

    @Override
    public final void onPlaybackStateChanged(int ps) {
        // The numbers are Player states: 3 READY, 4 ENDED, 1 IDLE, 2 BUFFERING.
        if (ps == 3) {
            playing = true;
            cancelRetry();
            retryCount = 0;
            lastError = "";
        } else if (ps == 4) {
            cancelRetry();
            retryCount = 0;
            lastError = "";
        } else if (ps == 1) {
            cancelStallCheck();
        } else if (ps == 2) {
            cancelRetry();
            final StreamState s = getCurrentSource();
            if (playing && s != null) {
                long now = SystemClock.elapsedRealtime();
                // Rebuffers are counted in a 60-second window that opens at the first one, and a
                // negative startTime means no window yet. Stalls at 0 s, 10 s and 20 s reach
                // retries 3 and try a swap, while a second stall at 70 s reopens the window with
                // retries back at 1.
                if (s.startTime < 0 || now - s.startTime > 60000) {
                    s.startTime = now;
                    s.retries = 0;
                }
                if (!s.active && ++s.retries >= 3 && tryRecoverPlayback()) {
                    return;
                }
            }
            // This is also reached when the swap was refused, so a stall check is still armed.
            schedulePlaybackCheck();
        }
    }

    /**
     * The remaining listener callbacks do nothing.
     */
    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int reason) {
    }

    @Override
    public final void onTracksChanged(Tracks value) {
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata value) {
    }

    @Override
    public final void onIsPlayingChanged(boolean p) {
    }

    @Override
    public final void onMetadata(Metadata value) {
    }

    @Override
    public final void onPositionDiscontinuity(int reason) {
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters value) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize value) {
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public final void onEvents(Player player, Player.Events value) {
    }

    @Override
    public final void onIsLoadingChanged(boolean p) {
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean p) {
    }

    @Override
    public final void onCues(List cues) {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo value) {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public final void onVolumeChanged(float volume) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes value) {
    }

    @Override
    public final void onCues(CueGroup value) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters value) {
    }
}
