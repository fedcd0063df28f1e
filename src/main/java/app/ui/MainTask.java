package app.ui;

import com.pelnemex.pro.MainActivity;

// Mode 0 plays the entry and opens the player overlay; any other mode resumes or plays it.
public final class MainTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Channel entry;

    public MainTask(final MainActivity activity, final Channel entry, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void run() {
        // Any mode other than 0 goes through resumeOrPlay.
        switch (mode) {
            case 0:
                // The item is started before the overlay opens.
                activity.playItem(entry); activity.openPlayerOverlay();
                break;
            default:
                activity.resumeOrPlay(entry);
                break;
        }
    }
}
