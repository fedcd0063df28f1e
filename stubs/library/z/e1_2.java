// Stand-in for a minified library type used only by library code the app never runs.
package z;

public class e1_2 {
}
