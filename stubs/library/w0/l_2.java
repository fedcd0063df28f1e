// Stand-in for a minified library type used only by library code the app never runs.
package w0;

public class l_2 {
    public l_2(Object... args) {}
}
