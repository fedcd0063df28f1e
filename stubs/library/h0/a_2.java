// Stand-in for a minified library type used only by library code the app never runs.
package h0;

public class a_2 {
    public q0_2 i() { return null; }
}
