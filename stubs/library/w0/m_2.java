// Stand-in for a minified library type used only by library code the app never runs.
package w0;

public interface m_2 {
    default v2.w0_2 c(int groupIndex, z.u0_2 trackGroup, int[] support) { return null; }
}
