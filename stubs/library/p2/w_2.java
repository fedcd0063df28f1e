// Stand-in for a minified library type used only by library code the app never runs.
package p2;

public class w_2 {
}
