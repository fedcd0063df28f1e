// Stand-in for a minified library type used only by library code the app never runs.
package h0;

import android.window.SurfaceSyncGroup;

public class z_2 {
    public static SurfaceSyncGroup c() { return null; }
}
