// Stand-in for a minified library type used only by library code the app never runs.
package renderer;

public class RendererWatchdog {
    public long idleMillis;
    public render.RendererInfo renderer;
}
