// Stand-in for a minified library type used only by library code the app never runs.
package j0;

import java.util.concurrent.ExecutorService;

public class g0_2 {
    public static Object t = new Object();
    public static int v;
    public static ExecutorService u;
}
