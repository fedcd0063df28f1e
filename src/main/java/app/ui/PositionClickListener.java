/*
 * Routes list item clicks by type: types 0 and 2 both activate the clicked item on the activity,
 * type 1 selects a category, and any other type forwards the position to a DialogBuilder's
 * listener.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.pelnemex.pro.MainActivity;

public final class PositionClickListener implements AdapterView.OnItemClickListener {
    public final Object target;
    public final int type;

    public PositionClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (type) {
            case 0: {
                MainActivity a = (MainActivity) target;

                a.activateItem(position);
                break;
            }
            case 1: {
                MainActivity a = (MainActivity) target;

                a.selectCategory(position);
                break;
            }
            case 2: {
                MainActivity a = (MainActivity) target;

                a.activateItem(position);
                break;
            }
            default: {
                DialogBuilder b = (DialogBuilder) target;
                // Passes the builder's stack as the click source; nothing happens if no listener
                // is set.
                if (b.listener != null) b.listener.onClick(b.stack, position);
                break;
            }
        }
    }
}
