// Stand-in for a minified library type used only by library code the app never runs.
package c0;

public interface p_2 {
    default void d(Object listener, z.n_2 flags) {}
}
