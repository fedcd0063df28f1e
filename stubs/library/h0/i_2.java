// Stand-in for a minified library type used only by library code the app never runs.
package h0;

public class i_2 extends Exception {
    public i_2(int type, Throwable cause, int errorCode) {}
}
