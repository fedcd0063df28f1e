// Stand-in for a minified library type used only by library code the app never runs.
package k3;

public interface a_2 {
}
