// Stand-in for a minified library type used only by library code the app never runs.
package h0;

public class t0_2 {
    public i0.e_2 c;
}
