/*
 * ArrayAdapter that builds each row with the default view creation and then sets its text to
 * white.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class TextColorAdapter extends ArrayAdapter {
    public TextColorAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a plain layout resource, ArrayAdapter's getView returns the TextView it filled, so
        // the cast holds. The color is set again on every call, recycled convertViews included.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(Color.WHITE);
        return view;
    }
}
