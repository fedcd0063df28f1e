// Stand-in for a minified library type used only by library code the app never runs.
package i1;

public class e_2 {
    public boolean d(int command) { return false; }
}
