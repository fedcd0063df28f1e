/*
 * Runs one of four small UI jobs, chosen by the action code. Code 0 resets the main activity's
 * lists and returns it to the home screen. Code 1 seeks a player by ten seconds. Code 2 updates a
 * shared mute state. Any other code refreshes a media player's surface. The type of target and the
 * meaning of flag both depend on the action, and each case casts target to the type it needs.
 */
package app.ui;

import android.app.AlertDialog;

import app.audio.DrawableHelper;
import app.data.SessionState;
import app.media.MediaPlayer;
import app.model.Wrapper;
import app.state.StateEvent;
import app.state.StateHolder;
import app.store.StoreHolder;
import app.task.TaskRef;
import app.text.Labels;

import com.pelnemex.pro.MainActivity;

import java.io.IOException;

public final class ActionRunnable implements Runnable {

    public final int action;
    public final Object target;
    public final boolean flag;

    /**
     * target must match the cast its action uses: MainActivity for 0, PlayerController for 1, a
     * Wrapper whose value is a SessionState that is also a StateHolder for 2, and a TaskRef for
     * any other code.
     */
    public ActionRunnable(Object target, boolean flag, int action) {
        this.action = action;
        this.target = target;
        this.flag = flag;
    }

    @Override public final void run() {
        switch (action) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // Returns at once if the activity is already destroyed, so a late post never
                // touches its fields.
                if (activity.destroyed) return;
                activity.loadingBusy = false;
                // The order is: stop and drop the prefetcher, clear the session cache, favorites
                // and history, reload favorites and history, then show home.
                if (activity.prefetcher != null) {
                    activity.prefetcher.stopAll();
                    activity.prefetcher = null;
                }
                activity.sessionCache.clear();
                activity.favorites.clear();
                activity.history.clear();
                activity.loadFavoritesHistory();
                activity.showHome();
                // When flag is false, a one-button notice is shown on top of the home screen.
                if (!flag)
                    new AlertDialog.Builder(activity).setMessage("تم الدخول، لكن تعذر حفظ بيانات الاشتراك بأمان على هذا الجهاز. ستحتاج إدخالها عند فتح التطبيق مجددًا. [SAVE]")
                        .setPositiveButton("حسنًا", null).show();
                return;
            }
            case 1:
                ((PlayerController) target).seekBy(flag ? +10_000L : -10_000L);
                return;
            case 2: {
                SessionState playerState = (SessionState) ((Wrapper) target).value;
                String tag = Labels.TAG;
                // The field is written and event 23 is posted only on a real change, so a repeated
                // identical call posts nothing.
                if (((StateHolder) playerState).state.muted != flag) {
                    ((StateHolder) playerState).state.muted = flag;
                    ((StateHolder) playerState).state.events.post(
                            23, new StateEvent(1, flag));
                }
                return;
            }
            default: {
                MediaPlayer player = (MediaPlayer) ((StoreHolder) ((TaskRef) target).holder).manager.player;
                DrawableHelper.refresh(player.surface);
                // The player loads only when flag is set and it has no source yet, so a player
                // that already has a source is not reloaded.
                if (flag && player.source == null) player.load();
                return;
            }
        }
    }

    /**
     * Always produces action 3, which runs the default branch with userInitiated as flag.
     */
    public ActionRunnable(TaskRef watchdog, IOException exception, boolean userInitiated) {
        this.action = 3;
        this.target = watchdog;
        this.flag = userInitiated;
    }
}
