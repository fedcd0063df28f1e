// Stand-in for a minified library type used only by library code the app never runs.
package tracks;

public class TrackWrapper implements extractor.TrackOutput {
    public boolean flushPending;

    public TrackWrapper(extractor.TrackOutput output, TrackFilter filter) {}
}
