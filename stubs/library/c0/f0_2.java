// Stand-in for a minified library type used only by library code the app never runs.
package c0;

public class f0_2 {
    public f0_2 g, h, i, j;
    public void a() {}
}
