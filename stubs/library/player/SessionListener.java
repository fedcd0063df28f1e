// Stand-in for a minified library type used only by library code the app never runs.
package player;

import android.view.Surface;

public class SessionListener {
    public SessionListener player;

    public void applyCommand(int command, boolean playWhenReady) {}

    public void setVideoSurface(Surface surface) {}
}
