// Stand-in for a minified library type used only by library code the app never runs.
package h0;

public interface q0_2 {
    default boolean a() { return false; }
    default z.i0_2 b() { return null; }
    default void d(z.i0_2 parameters) {}
    default long e() { return 0L; }
}
