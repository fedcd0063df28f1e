// Stand-in for a minified library type used only by library code the app never runs.
package render;

public class RendererInfo {
    public int kind;
    public Object instance;

    public void release() {}
}
