// Stand-in for a minified library type used only by library code the app never runs.
package bandwidth;

public class MeterHolder {
    public BandwidthMeter meter;
}
