/*
 * Long-pressing a saved login opens a two-item dialog. Its title is the entry's name, or its user
 * when no name is stored, and the chosen position goes to a ConfirmClickListener of kind 0.
 */
package app.ui;

import android.view.View;

import com.pelnemex.pro.MainActivity;

import org.json.JSONObject;

public final class SavedLoginLongClickHandler implements View.OnLongClickListener {
    public final MainActivity activity;
    public final JSONObject item;

    public SavedLoginLongClickHandler(MainActivity activity, JSONObject item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View v) {
       DialogBuilder b = new DialogBuilder(activity);
        b.title = item.optString("name", item.optString("user"));
        String[] opts = new String[]{"استخدام الاشتراك", "حذف الاشتراك المحفوظ"};
        ConfirmClickListener listener = new ConfirmClickListener(this.activity, this.item, 0);
        b.items = opts;
        b.listener = listener;
        b.buildAndShow();
        // Returning true consumes the long press, so the view's click listener does not also fire.
        return true;
    }
}
