package app.ui;

import app.audio.DrawableHelper;

import com.pelnemex.pro.MainActivity;

/**
 * Kind 0 runs the callback only if the activity is alive. Other kinds preload first and then post
 * a kind 0 copy to the UI thread.
 */
public final class ActivityGuardRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final UiTask callback;

    public ActivityGuardRunnable(MainActivity activity, UiTask callback, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
        // Runs the callback only while the activity is still alive.
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            this.callback.run();
        }
        return;
    }
            default: {
        // Prepares in the background, then hands the callback to the UI thread.

        // If preload throws, the callback is never run.
        try {
            DrawableHelper.preload(activity);
            // Posting a kind 0 instance means the liveness check happens on the UI thread, just
            // before the callback would run.
            this.activity.runOnUiThread(new ActivityGuardRunnable(this.activity, this.callback, 0));
        } catch (Exception ignored) {
        }
    }
        }
    }
}
