// Stand-in for a minified library type used only by library code the app never runs.
package render;

import android.view.Choreographer;

public class FrameCallback implements Choreographer.VsyncCallback {
    public Choreographer choreographer;

    @Override
    public void onVsync(Choreographer.FrameData data) {}
}
