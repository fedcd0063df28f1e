package app.ui;

import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs when a page of tiles is shown (the account picker): focus goes to the first tile instead
 * of the page's header, so D-pad users start on the grid.
 */
public final class ShowListener implements DialogInterface.OnShowListener {
    public final ArrayList<View> tiles;

    public ShowListener(ArrayList<View> tiles) {
        this.tiles = tiles;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (!tiles.isEmpty()) tiles.get(0).requestFocus();
    }
}
