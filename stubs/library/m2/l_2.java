// Stand-in for a minified library type used only by library code the app never runs.
package m2;

public class l_2 {
    public t_2 f;
    public int e;
    public float[] d;
}
