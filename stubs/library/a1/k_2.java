// Stand-in for a minified library type used only by library code the app never runs.
package a1;

public class k_2 {
    public Object i;
    public k_2(int kind, Object owner) {}
}
