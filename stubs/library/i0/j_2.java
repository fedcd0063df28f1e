// Stand-in for a minified library type used only by library code the app never runs.
package i0;

public class j_2 {
    public static void l(Object surfaceControl, Object transaction) {}
}
