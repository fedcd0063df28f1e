// Stand-in for a minified library type used only by library code the app never runs.
package v2;

public class w0_2 {
    public boolean isEmpty() { return true; }
    public Object get(int index) { return null; }
}
