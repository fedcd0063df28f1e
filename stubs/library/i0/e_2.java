// Stand-in for a minified library type used only by library code the app never runs.
package i0;

public class e_2 {
    public i0.d_2 d;
    public z.o0_2 g;
    public e_2(c0.h0_2 delegate) {}
}
