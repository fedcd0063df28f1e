// Stand-in for a minified library type used only by library code the app never runs.
package b0;

public class b_2 {
    public Object r;
    public b_2(Object... args) {}
}
