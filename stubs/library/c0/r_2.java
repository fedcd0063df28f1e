// Stand-in for a minified library type used only by library code the app never runs.
package c0;

public class r_2 {
}
