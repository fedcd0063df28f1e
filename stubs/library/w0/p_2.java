// Stand-in for a minified library type used only by library code the app never runs.
package w0;

public class p_2 {
}
