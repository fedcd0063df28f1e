// Stand-in for a minified library type used only by library code the app never runs.
package concurrent;

import android.media.Spatializer;

public class RunnableExecutor implements Spatializer.OnSpatializerStateChangedListener {
    public RunnableExecutor(Runnable callback) {}

    @Override
    public void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {}

    @Override
    public void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {}
}
