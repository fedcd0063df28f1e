// Stand-in for a minified library type used only by library code the app never runs.
package player;

import android.os.Handler;

import java.util.concurrent.Executor;

public class SpatializerListener implements Executor {
    public SpatializerListener(int kind, Handler handler) {}

    @Override
    public void execute(Runnable runnable) {}
}
