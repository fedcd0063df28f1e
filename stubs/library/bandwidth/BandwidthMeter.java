// Stand-in for a minified library type used only by library code the app never runs.
package bandwidth;

import android.content.Context;

import java.util.HashMap;

public class BandwidthMeter {
    public static collect.ClockSource CLOCK;
    public static BandwidthMeter INSTANCE;
    public int networkType, streamCount;
    public boolean forceUpdate;
    public String countryCode;
    public Context context;
    public Object eventDispatcher;
    public long bitrateEstimate, sampleStartTime, sampleBytes, sampleCount, sampleDuration;
    public SlidingPercentile slidingPercentile;

    public BandwidthMeter(Context context, HashMap initialEstimates) {}

    public long initialBitrate(int networkType) { return 0; }

    public void notifyBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {}
}
