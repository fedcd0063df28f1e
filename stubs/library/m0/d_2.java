// Stand-in for a minified library type used only by library code the app never runs.
package m0;

public class d_2 {
    public int a;
}
