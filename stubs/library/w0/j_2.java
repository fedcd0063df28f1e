// Stand-in for a minified library type used only by library code the app never runs.
package w0;

public class j_2 {
    public j_2(k_2 parameters) {}
    public void b(int trackType) {}
    public void l(int trackType, boolean disabled) {}
    public void e() {}
    public void i(String language) {}
    public void k() {}
    public z.y0_2 a() { return null; }
}
