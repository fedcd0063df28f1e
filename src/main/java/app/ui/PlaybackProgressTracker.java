/*
 * Stores per-video watch progress for an ExoPlayer in a private SharedPreferences file named after
 * the channel, and reads it back to resume playback and show progress. Each tracker listens to one
 * player and saves on state changes, on playing changes and from a repeating five-second
 * main-thread task. The static map lets saveProgressFor and unregister find a player's tracker.
 * unregister ends a tracker: it saves once more, marks the tracker released, cancels its pending
 * tasks and detaches the listener. Keys are the video key with -position, -duration and -done
 * appended.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;

import com.pelnemex.pro.MainActivity;

import java.util.List;
import java.util.WeakHashMap;

/**
 * Stores the playback position, duration and completion of an item in SharedPreferences.
 */
public final class PlaybackProgressTracker implements Player.Listener {
    /**
     * Keys are held weakly, so a player referenced nowhere else can leave the map together with
     * its tracker.
     */
    public static final WeakHashMap<ExoPlayer, PlaybackProgressTracker> playerTrackers =
            new WeakHashMap<>();

    public final ExoPlayer player;

    public final SharedPreferences prefs;

    public final String videoKey;

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Saving stays off until the player reaches READY or ENDED. This keeps an early IDLE or
     * BUFFERING position from overwriting a stored resume point.
     */
    public boolean playerReady;

    /**
     * Set by unregister. Once it is true, saveProgress returns at once, so a callback that fires
     * late writes nothing.
     */
    public boolean released;

    public PlaybackProgressTracker(
            ExoPlayer player,
            SharedPreferences prefs,
            String videoKey
    ) {
        ScheduledRunnable positionTask = new ScheduledRunnable(4, this);
        this.player = player;
        this.prefs = prefs;
        this.videoKey = videoKey;
        // The listener is added only after this check, so a player that is already READY would
        // never report that state. The flag is therefore read here directly.
        playerReady = player.getPlaybackState() == Player.STATE_READY;
        player.addListener(this);
        // Runs after 5 seconds on the main thread, then every 5 seconds (ScheduledRunnable kind 4);
        // unregister removes it along with every other pending callback.
        handler.postDelayed(positionTask, 5000L);
    }

    public static SharedPreferences getProgressPrefs(Context context, String channelKey) {
        // Each channel gets its own file; for example, channel key abc uses file watch-abc. All of
        // that channel's videos share the file, told apart by key prefix.
        return context.getSharedPreferences("watch-" + channelKey, Context.MODE_PRIVATE);
    }

    public static long getResumePosition(MainActivity activity, String channelKey, String videoKey) {
        SharedPreferences prefs = getProgressPrefs(activity, channelKey);
        // A finished video resumes from 0 rather than at its end. Otherwise the stored position is
        // used, or 0 when none was saved.
        if (prefs.getBoolean(videoKey + "-done", false)) {
            return 0L;
        }
        return prefs.getLong(videoKey + "-position", 0L);
    }

    /** Returns the watched share in tenths of a percent (0..1000). */
    public static int getWatchedPercent(Context context, String channelKey, String videoKey) {
        SharedPreferences prefs = getProgressPrefs(context, channelKey);
        long position = prefs.getLong(videoKey + "-position", 0L);
        long duration = prefs.getLong(videoKey + "-duration", 0L);
        // The done flag wins even when no position was stored.
        if (prefs.getBoolean(videoKey + "-done", false)) {
            return 1000;
        }
        if (position <= 0L) {
            return 0;
        }
        if (duration > 0L) {
            // The result is clamped to 1..999, so a started but unfinished video is never shown as
            // 0 or as full. For example, position 30000 and duration 120000 give 30000*1000/120000
            // = 250, which is 25.0%. Position 50 with duration 3600000 gives 0, which is raised to
            // 1.
            return (int) Math.max(1L, Math.min(999L, position * 1000L / duration));
        }
        // With a stored position but no known duration, it reports the smallest started value, 1.
        return 1;
    }

    public static void saveProgressFor(ExoPlayer player) {
        // Does nothing for a player that has no tracker in the map.
        PlaybackProgressTracker tracker = playerTrackers.get(player);
        if (tracker != null) {
            tracker.saveProgress();
        }
    }

    public static void unregister(ExoPlayer player) {
        // Because the tracker is removed first, a second call finds nothing and does nothing. The
        // final save has to run before released is set, since saveProgress skips all work once
        // released is true.
        PlaybackProgressTracker tracker = playerTrackers.remove(player);
        if (tracker != null) {
            tracker.saveProgress();
            tracker.released = true;
            // A null token removes every pending callback and message on this handler, including
            // the repeating position task.
            tracker.handler.removeCallbacksAndMessages(null);
            player.removeListener(tracker);
        }
    }

    public void saveProgress() {
        if (released || !playerReady) {
            return;
        }
        // An IDLE player is skipped even if it was ready before, so nothing is written in that
        // state.
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            return;
        }
        long duration = player.getDuration();
        // An unknown duration (0 or Media3's negative unset value) falls back to the last stored
        // duration, which may itself be 0.
        if (duration <= 0L) {
            duration = prefs.getLong(videoKey + "-duration", 0L);
        }
        long position = Math.max(0L, player.getCurrentPosition());
        boolean completed = player.getPlaybackState() == Player.STATE_ENDED;
        if (duration > 0L) {
            // On ENDED the position is set to the duration; otherwise it is capped by it. For
            // example, position 125000 with duration 120000 stores 120000. With no duration at
            // all, the raw position is kept.
            position = completed ? duration : Math.min(duration, position);
        }
        // All three keys go into one edit; apply updates the in-memory values at once and writes
        // to disk in the background.
        prefs.edit()
                .putLong(videoKey + "-position", position)
                .putLong(videoKey + "-duration", duration)
                .putBoolean(videoKey + "-done", completed)
                .apply();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // 3 and 4 are STATE_READY and STATE_ENDED. Either one turns saving on, and nothing here
        // turns it off again. Every state change then tries a save.
        if (state == 3) {
            playerReady = true;
        }
        if (state == 4) {
            playerReady = true;
        }
        saveProgress();
    }

    @Override
    public void onIsPlayingChanged(boolean playing) {
        // Pausing or resuming saves at once instead of waiting for the periodic task.
        saveProgress();
    }

    /**
     * This and the remaining callbacks do nothing; progress depends only on state changes, playing
     * changes and the periodic task.
     */
    @Override
    public void onSurfaceSizeChanged(int first, int second) {
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException value) {
    }

    @Override
    public void onMetadata(Metadata value) {
    }

    @Override
    public void onTracksChanged(Tracks value) {
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata value) {
    }

    @Override
    public void onRepeatModeChanged(int value) {
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters value) {
    }

    @Override
    public void onVideoSizeChanged(VideoSize value) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int value) {
    }

    @Override
    public void onPlayerError(PlaybackException value) {
    }

    @Override
    public void onAudioSessionIdChanged(int value) {
    }

    @Override
    public void onEvents(Player player, Player.Events value) {
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public void onIsLoadingChanged(boolean flag) {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean flag) {
    }

    @Override
    public void onCues(List<Cue> cues) {
    }

    @Override
    public void onDeviceVolumeChanged(int value, boolean flag) {
    }

    @Override
    public void onPlayWhenReadyChanged(boolean flag, int value) {
    }

    @Override
    public void onVolumeChanged(float value) {
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes value) {
    }

    @Override
    public void onPositionDiscontinuity(int value) {
    }

    @Override
    public void onMediaItemTransition(MediaItem timeline, int reason) {
    }

    @Override
    public void onCues(CueGroup value) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters value) {
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands value) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean flag) {
    }
}
