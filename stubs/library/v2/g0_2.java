// Stand-in for a minified library type used only by library code the app never runs.
package v2;

public class g0_2 {
    public static Object j(Object elements) { return null; }
    public static d0_2 i() { return null; }
}
