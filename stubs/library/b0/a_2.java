// Stand-in for a minified library type used only by library code the app never runs.
package b0;

public class a_2 {
    public CharSequence a;
    public Object e, f, g, h, j, k, l, p;
    public Object a() { return null; }
}
