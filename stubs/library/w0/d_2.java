// Stand-in for a minified library type used only by library code the app never runs.
package w0;

public class d_2 {
    public d_2(Object source, Object parameters) {}
}
