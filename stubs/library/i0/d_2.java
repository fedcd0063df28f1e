// Stand-in for a minified library type used only by library code the app never runs.
package i0;

public class d_2 {
    public Object a, b, d, e, f;

    public static Object b(z.o0_2 player, v2.g0_2 queue, t0.d0_2 id, z.r0_2 period) { return null; }

    public void d(Object timeline) {}
}
