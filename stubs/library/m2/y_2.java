// Stand-in for a minified library type used only by library code the app never runs.
package m2;

import android.animation.Animator;

public class y_2 {
    public Animator r, s;
    public void g() {}
}
