// Stand-in for a minified library type used only by library code the app never runs.
package t0;

public interface j0_2 {
    default void B(int windowIndex, d0_2 mediaPeriodId, z_2 mediaLoadData) {}
}
