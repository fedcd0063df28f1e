// Stand-in for a minified library type used only by library code the app never runs.
package u2;

public interface d_2 {
    default Object apply(Object o) { return null; }
}
