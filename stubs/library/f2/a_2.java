// Stand-in for a minified library type used only by library code the app never runs.
package f2;

public class a_2 {
}
