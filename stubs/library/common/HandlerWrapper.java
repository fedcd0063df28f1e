// Stand-in for a minified library type used only by library code the app never runs.
package common;

import android.os.Handler;

public class HandlerWrapper {
    public Handler handler;

    public void post(Runnable runnable) {}

    public HandlerMessage obtainMessage(int what, int arg1, int arg2) { return null; }
}
