// Stand-in for a minified library type used only by library code the app never runs.
package renderer;

public class VideoRenderer {
    public boolean frameDropping;
}
