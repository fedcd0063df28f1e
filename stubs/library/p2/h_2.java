// Stand-in for a minified library type used only by library code the app never runs.
package p2;

import java.util.ArrayList;

public class h_2 extends a0_2 {
    public long d, e, f;
    public ArrayList h, i, j, k, l, m, n, q;
}
