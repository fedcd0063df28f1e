// Stand-in for a minified library type used only by library code the app never runs.
package c0;

public interface o_2 {
    default void b(Object listener) {}
}
