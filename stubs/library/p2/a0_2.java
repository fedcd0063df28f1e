// Stand-in for a minified library type used only by library code the app never runs.
package p2;

public class a0_2 {
}
