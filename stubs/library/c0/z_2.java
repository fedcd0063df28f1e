// Stand-in for a minified library type used only by library code the app never runs.
package c0;

public class z_2 {
    public void M(int position) {}
    public int a() { return 0; }
    public int m() { return 0; }
    public int z() { return 0; }
    public void k(byte[] buffer, int offset, int length) {}
}
