// Stand-in for a minified library type used only by library code the app never runs.
package v2;

public class d0_2 {
    public void b(Object element) {}
    public w0_2 f() { return null; }
}
