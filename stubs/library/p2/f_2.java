// Stand-in for a minified library type used only by library code the app never runs.
package p2;

public class f_2 {
    public q0_2 a;
}
