// Stand-in for a minified library type used only by library code the app never runs.
package i3;

public class c_2 {
    public static void l(Object value, String name) {}
}
