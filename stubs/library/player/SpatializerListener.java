// Stand-in for a minified library type used only by library code the app never runs.
package player;

import android.media.Spatializer;

public class SpatializerListener implements Spatializer.OnSpatializerStateChangedListener {
    public SpatializerListener(Runnable callback) {}

    @Override
    public void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {}

    @Override
    public void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {}
}
