// Stand-in for a minified library type used only by library code the app never runs.
package p2;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class OwnerRecyclerView extends RecyclerView {
    public OwnerRecyclerView(Context context) { super(context); }
    public int D(Object holder) { return -1; }
}
