// Stand-in for a minified library type used only by library code the app never runs.
package h0;

public class c0_2 {
    public Object D() { return null; }
    public Object M() { return null; }
    public void a0(Object parameters) {}
}
