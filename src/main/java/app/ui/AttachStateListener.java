/*
 * Ties a DownloadButtonBinder's status polling to its button being on screen: attaching runs the
 * poller at once, and detaching cancels any queued run.
 */
package app.ui;

import android.view.View;

public final class AttachStateListener implements View.OnAttachStateChangeListener {

    public final DownloadButtonBinder owner;

    public AttachStateListener(DownloadButtonBinder binder) {
        this.owner = binder;
    }

    @Override
    public final void onViewAttachedToWindow(View attachedNode) {
        // Clears a queued run first, so the immediate run is not followed by an earlier post as
        // well.
        owner.handler.removeCallbacks(owner.poller);
        owner.poller.run();
    }

    @Override
    public final void onViewDetachedFromWindow(View detachedNode) {
        owner.handler.removeCallbacks(owner.poller);
    }
}
