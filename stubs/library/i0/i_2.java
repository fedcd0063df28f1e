// Stand-in for a minified library type used only by library code the app never runs.
package i0;

public class i_2 {
}
