// Stand-in for a minified library type used only by library code the app never runs.
package m2;

import android.content.res.Resources;
import android.view.View;
import android.widget.PopupWindow;

public class t_2 {
    public boolean r0;
    public z.o0_2 q0;
    public o_2 m;
    public PopupWindow r;
    public View G;
    public l_2 n;
    public i_2 p;
    public void e(Object adapter, View anchor) {}
    public void o(boolean fullScreen) {}
    public Resources getResources() { return null; }
    public static void b(t_2 view, float speed) {}
}
