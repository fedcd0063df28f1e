// Stand-in for a minified library type used only by library code the app never runs.
package p2;

import androidx.recyclerview.widget.RecyclerView;

public class v_2 {
    public RecyclerView a;
    public void a(a_2 op) {}
    public void c(int positionStart, int itemCount) {}
    public void d(int positionStart, int itemCount) {}
    public void e(int fromPosition, int toPosition) {}
}
