/*
 * Adapts media3 player callbacks for four kinds of UI object through one class. The constructor
 * stores a mode and an untyped target, and each handled callback switches on the mode and casts
 * the target to the matching type. Mode 0 drives status text, the error overlay,
 * picture-in-picture refresh and logging on the main activity. Mode 1 keeps the controls'
 * play/pause icon and any open tracks menu current, mode 2 refreshes the player view's timeline,
 * and other modes react only to batched events. A target whose type doesn't match its mode fails
 * with ClassCastException only when a handled callback first fires.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
import com.pelnemex.pro.R;
import com.pelnemex.pro.SharkPlayerView;

import java.util.List;

// Player listener shared by several targets: mode 0 MainActivity, 1 PlayerController, 2 SharkPlayerView, otherwise c0.f0_2.
public final class PlayerEventListener implements Player.Listener {
    /**
     * Fixed at construction, so one instance serves exactly one kind of target; attach separate
     * instances for separate targets.
     */
    public final int mode;
    /**
     * Held as Object so one class can serve every target; each handler casts it according to mode.
     */
    public final Object target;

    public PlayerEventListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    // No-op handlers for the targets that ignore each event.
    private void mainSurfaceSizeChanged(int width, int height) { }
    private void controlsSurfaceSizeChanged(int width, int height) { }
    private void viewSurfaceSizeChanged(int width, int height) { }
    private void binderSurfaceSizeChanged(int width, int height) { }

    private void mainPlayerErrorChanged(z.h0_2 error) { }
    private void controlsPlayerErrorChanged(z.h0_2 error) { }
    private void viewPlayerErrorChanged(z.h0_2 error) { }
    private void binderPlayerErrorChanged(z.h0_2 error) { }

    private void controlsPlayerError(z.h0_2 error) { }
    private void viewPlayerError(z.h0_2 error) { }
    private void binderPlayerError(z.h0_2 error) { }

    private void mainMediaMetadataChanged(z.e0_2 metadata) { }
    private void controlsMediaMetadataChanged(z.e0_2 metadata) { }
    private void viewMediaMetadataChanged(z.e0_2 metadata) { }
    private void binderMediaMetadataChanged(z.e0_2 metadata) { }

    private void mainTracksChanged(z.a1_2 tracks) { }
    private void viewTracksChanged(z.a1_2 tracks) { }
    private void binderTracksChanged(z.a1_2 tracks) { }

    private void mainCommandsChanged(z.c0_2 commands) { }
    private void controlsCommandsChanged(z.c0_2 commands) { }
    private void viewCommandsChanged(z.c0_2 commands) { }
    private void binderCommandsChanged(z.c0_2 commands) { }

    private void mainIsPlayingChanged(boolean isPlaying) { }
    private void viewIsPlayingChanged(boolean isPlaying) { }
    private void binderIsPlayingChanged(boolean isPlaying) { }

    private void mainRepeatModeChanged(int value) { }
    private void controlsRepeatModeChanged(int value) { }
    private void viewRepeatModeChanged(int value) { }
    private void binderRepeatModeChanged(int value) { }

    private void mainSuppressionReasonChanged(int value) { }
    private void controlsSuppressionReasonChanged(int value) { }
    private void viewSuppressionReasonChanged(int value) { }
    private void binderSuppressionReasonChanged(int value) { }

    private void mainAudioSessionIdChanged(int value) { }
    private void controlsAudioSessionIdChanged(int value) { }
    private void viewAudioSessionIdChanged(int value) { }
    private void binderAudioSessionIdChanged(int value) { }

    private void mainDiscontinuityReported(int value) { }
    private void controlsDiscontinuityReported(int value) { }
    private void viewDiscontinuityReported(int value) { }
    private void binderDiscontinuityReported(int value) { }

    private void controlsPlaybackStateChanged(int state) { }
    private void viewPlaybackStateChanged(int state) { }
    private void binderPlaybackStateChanged(int state) { }

    private void mainTrackSelectionChanged(z.y0_2 parameters) { }
    private void controlsTrackSelectionChanged(z.y0_2 parameters) { }
    private void viewTrackSelectionChanged(z.y0_2 parameters) { }
    private void binderTrackSelectionChanged(z.y0_2 parameters) { }

    private void mainVideoSizeChanged(z.e1_2 size) { }
    private void controlsVideoSizeChanged(z.e1_2 size) { }
    private void viewVideoSizeChanged(z.e1_2 size) { }
    private void binderVideoSizeChanged(z.e1_2 size) { }

    private void mainEventsReceived(z.l0_2 events) { }
    private void controlsEventsReceived(z.l0_2 events) { }
    private void viewEventsReceived(z.l0_2 events) { }

    private void mainPositionDiscontinuity(int reason, z.n0_2 oldPosition, z.n0_2 newPosition) { }
    private void controlsPositionDiscontinuity(int reason, z.n0_2 oldPosition, z.n0_2 newPosition) { }
    private void viewPositionDiscontinuity(int reason, z.n0_2 oldPosition, z.n0_2 newPosition) { }
    private void binderPositionDiscontinuity(int reason, z.n0_2 oldPosition, z.n0_2 newPosition) { }

    private void mainLoadingChanged(boolean value) { }
    private void controlsLoadingChanged(boolean value) { }
    private void viewLoadingChanged(boolean value) { }
    private void binderLoadingChanged(boolean value) { }

    private void mainShuffleModeChanged(boolean value) { }
    private void controlsShuffleModeChanged(boolean value) { }
    private void viewShuffleModeChanged(boolean value) { }
    private void binderShuffleModeChanged(boolean value) { }

    private void mainSkipSilenceChanged(boolean value) { }
    private void controlsSkipSilenceChanged(boolean value) { }
    private void viewSkipSilenceChanged(boolean value) { }
    private void binderSkipSilenceChanged(boolean value) { }

    private void controlsFirstFrameRendered() { }
    private void viewFirstFrameRendered() { }
    private void binderFirstFrameRendered() { }

    private void mainCueListChanged(List cues) { }
    private void controlsCueListChanged(List cues) { }
    private void viewCueListChanged(List cues) { }
    private void binderCueListChanged(List cues) { }

    private void mainCueGroupChanged(b0.c_2 cues) { }
    private void controlsCueGroupChanged(b0.c_2 cues) { }
    private void viewCueGroupChanged(b0.c_2 cues) { }
    private void binderCueGroupChanged(b0.c_2 cues) { }

    private void mainDeviceVolumeChanged(int volume, boolean muted) { }
    private void controlsDeviceVolumeChanged(int volume, boolean muted) { }
    private void viewDeviceVolumeChanged(int volume, boolean muted) { }
    private void binderDeviceVolumeChanged(int volume, boolean muted) { }

    private void controlsPlayWhenReadyChanged(int reason, boolean playWhenReady) { }
    private void viewPlayWhenReadyChanged(int reason, boolean playWhenReady) { }
    private void binderPlayWhenReadyChanged(int reason, boolean playWhenReady) { }

    private void mainVolumeChanged(float volume) { }
    private void controlsVolumeChanged(float volume) { }
    private void viewVolumeChanged(float volume) { }
    private void binderVolumeChanged(float volume) { }

    private void mainAudioAttributesChanged(z.d_2 attributes) { }
    private void controlsAudioAttributesChanged(z.d_2 attributes) { }
    private void viewAudioAttributesChanged(z.d_2 attributes) { }
    private void binderAudioAttributesChanged(z.d_2 attributes) { }

    private void mainTimelineChanged(z.z_2 timeline, int reason) { }
    private void controlsTimelineChanged(z.z_2 timeline, int reason) { }
    private void binderTimelineChanged(z.z_2 timeline, int reason) { }

    private void mainPlaybackParametersChanged(z.i0_2 parameters) { }
    private void controlsPlaybackParametersChanged(z.i0_2 parameters) { }
    private void viewPlaybackParametersChanged(z.i0_2 parameters) { }
    private void binderPlaybackParametersChanged(z.i0_2 parameters) { }

    private void mainDeviceInfoChanged(z.k0_2 info) { }
    private void controlsDeviceInfoChanged(z.k0_2 info) { }
    private void viewDeviceInfoChanged(z.k0_2 info) { }
    private void binderDeviceInfoChanged(z.k0_2 info) { }

    /**
     * Surface size, error-changed and metadata events are ignored by every mode; errors reach the
     * UI only through onPlayerError.
     */
    @Override
    public void onSurfaceSizeChanged(int width, int height) { }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) { }

    @Override
    public void onMetadata(Metadata metadata) { }

    @Override
    public void onTracksChanged(Tracks tracks) {
        // Only mode 1 reacts to a change in the available tracks.
        switch (mode) {
            case 1: {
                PlayerController controller = (PlayerController) target;
                View panel = controller.listPanel;
                // The menu is rebuilt only while the list panel exists and carries the "tracks"
                // tag. A closed panel, or a panel opened for another list, is left alone, and an
                // open tracks menu picks up the new tracks.
                if (panel != null && "tracks".equals(panel.getTag())) controller.showTracksMenu();
                break;
            }
        }
    }

    /**
     * Media metadata is not used; the names shown in status text come from the activity's
     * currentItem in onPlaybackStateChanged.
     */
    @Override
    public void onMediaMetadataChanged(MediaMetadata metadata) { }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        switch (mode) {
            case 1: {
                PlayerController controller = (PlayerController) target;
                // The button shows the action a tap would take. When isPlaying is true it shows
                // the pause icon, and when it is false it shows the play icon.
                controller.applyIconBackground(controller.playPauseButton, isPlaying ? R.drawable.hplib_ic_pause : R.drawable.hp_play, false);
                break;
            }
        }
    }

    /**
     * Neither position-discontinuity overload does anything, so seeks and automatic transitions
     * are reported to no target.
     */
    @Override
    public void onPositionDiscontinuity(int reason) { }

    /**
     * Changes to track selection parameters don't rebuild the tracks menu; only onTracksChanged
     * does that.
     */
    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) { }

    /**
     * Mode 2 redraws the timeline when the video size changes, the same refresh
     * onMediaItemTransition performs on item switches.
     */
    @Override
    public void onVideoSizeChanged(VideoSize size) { if (mode == 2) ((SharkPlayerView) target).refreshTimeline(); }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) { }

    @Override
    public void onPlayerError(PlaybackException error) {
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                TextView view = activity.statusText;
                ExoPlayer player = activity.player;
                // The retry controller is looked up in its static registry, keyed by the
                // activity's current player. With no entry a generic playback-failed text is
                // shown; otherwise its lastError text is shown.
                PlaybackRetryController s = (PlaybackRetryController) PlaybackRetryController.playerRegistry.get(player);
                view.setText(s == null ? "تعذر التشغيل" : s.lastError);
                // Shows the overlay so that the error text just set is visible.
                activity.showOverlay();
                // The logged code is error.errorCode as stored on the error object.
                Log.w("SharkPlayback", "ERROR code=" + error.errorCode);
                break;
            }
        }
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) { }

    @Override
    public void onEvents(Player player, Player.Events events) {
        // Modes 0 to 2 ignore batched events. Any other mode casts target and calls a() on its
        // fields g, h, i and j in that fixed order. This happens once per batch, after media3 has
        // delivered the individual callbacks of that batch.
        switch (mode) {
            case 0:
            case 1:
            case 2:
                break;
            default: {
                c0.f0_2 binder = (c0.f0_2) target;
                binder.g.a();
                binder.h.a();
                binder.i.a();
                binder.j.a();
                break;
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) { }

    @Override
    public void onIsLoadingChanged(boolean isLoading) { }

    /**
     * Nothing reacts to loading changes, skip-silence, cues or volume; subtitles are not routed to
     * any target.
     */
    @Override
    public void onRenderedFirstFrame() {
        switch (mode) {
            case 0:
                // The log carries playRequestCount, the same value logged on READY, so the two
                // lines can be matched up.
                Log.i("SharkPlayback", "FIRST_FRAME request=" + ((MainActivity) target).playRequestCount);
                break;
        }
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean enabled) { }

    @Override
    public void onCues(List cues) { }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) { }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Only mode 0 reacts. Picture-in-picture params are refreshed here on playWhenReady
        // changes and again in onPlaybackStateChanged on state changes.
        switch (mode) {
            case 0:
                ((MainActivity) target).updatePipParams();
                break;
        }
    }

    @Override
    public void onVolumeChanged(float volume) { }

    @Override
    public void onAudioAttributesChanged(AudioAttributes attributes) { }

    @Override
    public void onRepeatModeChanged(int repeatMode) { }

    @Override
    public void onPlaybackStateChanged(int state) {
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // This runs before the currentItem check, so picture-in-picture parameters are
                // refreshed on every state change, even when there is no current item.
                activity.updatePipParams();
                if (activity.currentItem != null) {
                    // For an item named News, buffering sets "جارٍ تشغيل News…" and ready then
                    // sets "يعمل الآن: News". Idle and ended leave the last text unchanged, and
                    // with a null currentItem nothing is written.
                    if (state == ExoPlayer.STATE_BUFFERING) activity.statusText.setText("جارٍ تشغيل " + activity.currentItem.name + "…");
                    else if (state == ExoPlayer.STATE_READY) {
                        activity.statusText.setText("يعمل الآن: " + activity.currentItem.name);
                        // The ready log uses the same request counter as the first-frame log, so
                        // the time from ready to first frame can be traced per request.
                        Log.i("SharkPlayback", "READY request=" + activity.playRequestCount);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onMediaItemTransition(MediaItem item, int reason) {
        switch (mode) {
            // Mode 2 refreshes the timeline when playback moves to another media item, so the view
            // follows the new item.
            case 2:
                ((SharkPlayerView) target).refreshTimeline();
                break;
        }
    }

    @Override
    public void onCues(CueGroup cues) { }

    /**
     * Playback parameters, device info and shuffle changes are ignored by every mode.
     */
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) { }

    @Override
    public void onDeviceInfoChanged(DeviceInfo info) { }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }
}
