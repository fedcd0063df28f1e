// Stand-in for a minified library type used only by library code the app never runs.
package h0;

public class l0_2 extends Exception {
    public l0_2(String message) {}
}
