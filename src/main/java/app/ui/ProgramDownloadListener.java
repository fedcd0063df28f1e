/*
 * Selection callback that, when a channel is picked, hands an EpgLoadTask for that channel to the
 * controller's runWithProgress with a fixed loading message. The monthly flag is passed to the
 * task unchanged.
 */
package app.ui;

public final class ProgramDownloadListener implements SelectionCallback {
    public final PlaybackController runner;

    public final boolean monthly;

    public ProgramDownloadListener(PlaybackController runner, boolean monthly) {
        this.runner = runner;
        this.monthly = monthly;
    }

    @Override
    public void onItemSelected(Channel channel) {
        runner.runWithProgress(
                "\u062c\u0627\u0631\u064d \u062a\u062d\u0645\u064a\u0644 \u062f\u0644\u064a\u0644 \u0627\u0644\u0628\u0631\u0627\u0645\u062c\u2026",
                new EpgLoadTask(runner, channel, monthly));
    }
}
