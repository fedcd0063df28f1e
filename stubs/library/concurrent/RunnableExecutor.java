// Stand-in for a minified library type used only by library code the app never runs.
package concurrent;

import android.os.Handler;

import java.util.concurrent.Executor;

public class RunnableExecutor implements Executor {
    public RunnableExecutor(int kind, Handler handler) {}

    @Override
    public void execute(Runnable runnable) {}
}
