// Stand-in for a minified library type used only by library code the app never runs.
package surface;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class SurfaceState {
    public Surface surface;
    public SurfaceTexture surfaceTexture;
    public Object listeners;
}
