// Stand-in for a minified library type used only by library code the app never runs.
package app.media;

public class MediaPlayer {
    public Object surface, source;

    public void load() {}
}
