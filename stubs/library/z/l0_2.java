// Stand-in for a minified library type used only by library code the app never runs.
package z;

public class l0_2 {
    public l0_2(n_2 flags) {}
}
