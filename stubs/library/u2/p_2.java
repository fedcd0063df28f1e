// Stand-in for a minified library type used only by library code the app never runs.
package u2;

public class p_2 implements n_2 {
    public p_2(n_2 delegate) {}
}
