// Stand-in for a minified library type used only by library code the app never runs.
package h0;

public class k0_2 {
}
