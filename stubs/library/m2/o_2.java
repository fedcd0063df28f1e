// Stand-in for a minified library type used only by library code the app never runs.
package m2;

public class o_2 {
    public String[] d;
}
