// Stand-in for a minified library type used only by library code the app never runs.
package c0;

public class o0_2 {
    public static int b(long[] array, long value, boolean inclusive) { return 0; }
}
