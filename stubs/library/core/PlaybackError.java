// Stand-in for a minified library type used only by library code the app never runs.
package core;

public class PlaybackError {
    public int type;
}
