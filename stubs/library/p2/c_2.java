// Stand-in for a minified library type used only by library code the app never runs.
package p2;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class c_2 extends AnimatorListenerAdapter {
    public c_2(h_2 animator, q0_2 holder, ViewPropertyAnimator animation, View view) {}
}
