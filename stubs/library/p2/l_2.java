// Stand-in for a minified library type used only by library code the app never runs.
package p2;

import android.animation.ValueAnimator;

public class l_2 {
    public ValueAnimator z;
    public int A;
}
