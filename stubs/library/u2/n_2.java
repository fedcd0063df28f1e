// Stand-in for a minified library type used only by library code the app never runs.
package u2;

public interface n_2 {
}
