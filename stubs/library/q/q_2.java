// Stand-in for a minified library type used only by library code the app never runs.
package q;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class q_2 {
    public Object a;
    public SparseArray<WeakReference<View>> b;
    public WeakReference<KeyEvent> c;
}
