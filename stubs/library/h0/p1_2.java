// Stand-in for a minified library type used only by library code the app never runs.
package h0;

public class p1_2 {
    public z.i0_2 l;
    public p1_2(c0.h0_2 clock) {}
    public void d(z.i0_2 parameters) {}
    public long e() { return 0L; }
}
