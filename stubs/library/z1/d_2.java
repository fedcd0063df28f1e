// Stand-in for a minified library type used only by library code the app never runs.
package z1;

import java.util.List;

public interface d_2 {
    default int F() { return 0; }
    default long n(int index) { return 0L; }
    default int f(long timeUs) { return -1; }
    default List z(long timeUs) { return null; }
}
