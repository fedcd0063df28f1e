// Stand-in for a minified library type used only by library code the app never runs.
package androidx.lifecycle;

public class o_2 {
    public static Object e() { return null; }
}
