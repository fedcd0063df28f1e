/*
 * Static helpers that pass single values to the PlaybackMetrics and TrackChangeEvent builders and
 * to PictureInPictureParams.Builder. Three of them set fixed values: the player name, the version
 * and seamless resize. The rest pass their argument through unchanged. The metrics classes and
 * setSeamlessResizeEnabled exist only from API 31, so callers must check the SDK level first.
 */
package app.ui;

import android.app.PictureInPictureParams;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;

// Thin wrappers around the android.media.metrics builders and PictureInPictureParams.Builder.
public abstract class MetricsBuilders {

    /**
     * Returns the same builder so it can be chained; the other setters return void, apart from
     * setPlayerVersion.
     */
    public static PlaybackMetrics.Builder setPlayerName(PlaybackMetrics.Builder b) {
        return b.setPlayerName("AndroidXMedia3");
    }

    public static void setDrmType(PlaybackMetrics.Builder b, int drm) {
        b.setDrmType(drm);
    }

    /**
     * Sets a fixed version string and chains like setPlayerName.
     */
    public static PlaybackMetrics.Builder setPlayerVersion(PlaybackMetrics.Builder b) {
        return b.setPlayerVersion("1.11.1");
    }

    public static void setAudioUnderrunCount(PlaybackMetrics.Builder b, int n) {
        b.setAudioUnderrunCount(n);
    }

    public static void setContainerMimeType(TrackChangeEvent.Builder b, String mime) {
        b.setContainerMimeType(mime);
    }

    public static void setCodecName(TrackChangeEvent.Builder b, String codec) {
        b.setCodecName(codec);
    }

    public static void setSampleMimeType(TrackChangeEvent.Builder b, String mime) {
        b.setSampleMimeType(mime);
    }

    public static void setBitrate(TrackChangeEvent.Builder b, int bitrate) {
        b.setBitrate(bitrate);
    }

    public static void setWidth(TrackChangeEvent.Builder b, int width) {
        b.setWidth(width);
    }

    public static void setHeight(TrackChangeEvent.Builder b, int height) {
        b.setHeight(height);
    }

    public static void setTrackChangeReason(TrackChangeEvent.Builder b, int reason) {
        b.setTrackChangeReason(reason);
    }

    public static void setChannelCount(TrackChangeEvent.Builder b, int count) {
        b.setChannelCount(count);
    }

    /**
     * Always enables seamless resize; this helper cannot turn it off.
     */
    public static void setSeamlessResizeEnabled(PictureInPictureParams.Builder b) {
        b.setSeamlessResizeEnabled(true);
    }
}
