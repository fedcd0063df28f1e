// Stand-in for a minified library type used only by library code the app never runs.
package c1;

public class n_2 {
}
