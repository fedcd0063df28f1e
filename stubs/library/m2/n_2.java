// Stand-in for a minified library type used only by library code the app never runs.
package m2;

public class n_2 {
    public t_2 w;
    public p2.w_2 r;
    public p2.OwnerRecyclerView q_3;
}
