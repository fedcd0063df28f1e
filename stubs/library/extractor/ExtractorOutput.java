// Stand-in for a minified library type used only by library code the app never runs.
package extractor;

public interface ExtractorOutput {
    default TrackOutput track(int id, int type) { return null; }

    default void endTracks() {}

    default void seekMap(SeekMap seekMap) {}
}
