// Stand-in for a minified library type used only by library code the app never runs.
package u;

import android.widget.EdgeEffect;

public class a_2 {
    public static void a(EdgeEffect edgeEffect, float deltaDistance, float displacement) {}
}
