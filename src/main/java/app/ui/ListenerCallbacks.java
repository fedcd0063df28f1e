/*
 * Back-press callback that passes each back press to the activity's handleBack.
 */
package app.ui;

import com.pelnemex.pro.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerCallbacks extends androidx.activity.OnBackPressedCallback {
    public final MainActivity activity;
    public final CopyOnWriteArrayList stateListeners = new CopyOnWriteArrayList<>();
    public androidx.activity.v_2 backHandler;

    public ListenerCallbacks(MainActivity activity) {
        // Passing true enables the callback at once, so it receives back presses without a later
        // setEnabled call.
        super(true);
        this.activity = activity;
    }

    @Override public void handleOnBackPressed() { activity.handleBack(); }
}
