// Stand-in for a minified library type used only by library code the app never runs.
package p2;

import android.view.View;

public class q0_2 {
    public View a;
}
