// Stand-in for a minified library type used only by library code the app never runs.
package f2;

public class g_2 {
    public float b, c, f, g, h, i;
    public int d, e, j;
}
