// Stand-in for a minified library type used only by library code the app never runs.
package render;

public class CounterHolder {
    public int pendingCount;
}
