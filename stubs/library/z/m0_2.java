// Stand-in for a minified library type used only by library code the app never runs.
package z;

public interface m0_2 {
    default void f(Object error) {}
    default void k() {}
    default void h(l0_2 events) {}
}
