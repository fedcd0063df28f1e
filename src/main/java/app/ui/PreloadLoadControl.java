/*
 * A media3 LoadControl that passes most calls to a DefaultLoadControl. Media items tagged with the
 * prebuffer marker are the exception: for them it applies its own start and continue rules, based
 * on speed-adjusted buffered time and a cap on allocated bytes. The cap is 32 or 64 MiB depending
 * on lowMemoryMode.
 */
package app.ui;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.Allocator;

public final class PreloadLoadControl implements LoadControl {
    // True when the period being loaded belongs to a media item tagged for VOD prebuffering
    public static boolean isVodPrebuffer(LoadControl.Parameters args) {
        Timeline timeline = args.timeline;
        // A period uid no longer in the timeline gives -1 and is treated as not prebuffered.
        int index = timeline.getIndexOfPeriod(args.mediaPeriodId.periodUid);
        if (index < 0) return false;
        int windowIndex = timeline.getPeriod(index, new Timeline.Period(), false).windowIndex;
        MediaItem.LocalConfiguration config = timeline.getWindow(windowIndex, new Timeline.Window(), 0L).mediaItem.localConfiguration;
        // equals on the Object tag matches only a String with exactly this text.
        return config != null && "shark-vod-prebuffer".equals(config.tag);
    }

public final DefaultLoadControl delegate;
public final int backBufferBytes;

    public PreloadLoadControl(DefaultLoadControl delegate, boolean lowMemoryMode) {
        this.delegate = delegate;
        // For example, 64 * 1024 * 1024 = 67,108,864 bytes, which is compared with the allocator's
        // total in the prebuffer checks.
        backBufferBytes = (lowMemoryMode ? 32 : 64) * 1024 * 1024;
}

    @Override
public void onTracksSelected(LoadControl.Parameters c, TrackGroupArray t, ExoTrackSelection[] s) {
        delegate.onTracksSelected(c, t, s);
}

    @Override
public Allocator getAllocator() {
        return delegate.getAllocator();
}

    @Override
public void onPrepared(PlayerId e) {
        delegate.onPrepared(e);
}

    @Override
public boolean retainBackBufferFromKeyframe(PlayerId e) {
        // Back buffer is never kept from a keyframe, whatever the delegate would choose.
        return false;
}

    @Override
public void onStopped(PlayerId e) {
        delegate.onStopped(e);
}

    @Override
public void onReleased(PlayerId e) {
        delegate.onReleased(e);
}

    @Override
public long getBackBufferDurationUs(PlayerId e) {
        return delegate.getBackBufferDurationUs(e);
}

    @Override
public boolean shouldStartPlayback(LoadControl.Parameters c) {
        if (!isVodPrebuffer(c))
            return this.delegate.shouldStartPlayback(c);
        // rebuffering selects 10,000,000 instead of 5,000,000. The divisor is never below 1, so a
        // playbackSpeed of 2 halves bufferedDurationUs while 0.5 leaves it unchanged.
        var required = c.rebuffering ? 10_000_000L : 5_000_000L;
        // Playback may also start once the byte cap is reached, even below the time target.
        return c.bufferedDurationUs / Math.max(1f, c.playbackSpeed) >= required
                || delegate.getAllocator().getTotalBytesAllocated() >= backBufferBytes;
    }

    @Override
public boolean shouldContinueLoading(LoadControl.Parameters c) {
        if (!isVodPrebuffer(c))
            return delegate.shouldContinueLoading(c);
        // Loading continues only while both limits hold. For example, 25 s buffered at speed 2
        // counts as 12.5 s, which is under 20 s, so loading continues if the byte total is also
        // below the cap.
        return c.bufferedDurationUs / Math.max(1f, c.playbackSpeed) < 20_000_000L
                && delegate.getAllocator().getTotalBytesAllocated() < backBufferBytes;
    }

    @Override
public boolean shouldContinuePreloading(Timeline timeline, MediaSource.MediaPeriodId mediaPeriodId, long bufferedDurationUs) {
    Log.w("LoadControl", "shouldContinuePreloading needs to be implemented when playlist preloading is enabled");
        // Always false, so this control never preloads.
        return false;
}
}
