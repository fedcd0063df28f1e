// Stand-in for a minified library type used only by library code the app never runs.
package b0;

public class c_2 {
}
