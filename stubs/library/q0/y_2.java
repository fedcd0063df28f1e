// Stand-in for a minified library type used only by library code the app never runs.
package q0;

public interface y_2 {
    int c(Object o);
}
