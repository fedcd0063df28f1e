// Stand-in for a minified library type used only by library code the app never runs.
package t0;

public class z_2 {
}
