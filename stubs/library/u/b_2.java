// Stand-in for a minified library type used only by library code the app never runs.
package u;

import android.widget.EdgeEffect;

public class b_2 {
    public static float b(EdgeEffect edgeEffect) { return 0f; }
    public static float c(EdgeEffect edgeEffect, float deltaDistance, float displacement) { return 0f; }
}
