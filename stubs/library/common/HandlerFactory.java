// Stand-in for a minified library type used only by library code the app never runs.
package common;

import android.os.Handler;
import android.os.Looper;

public class HandlerFactory {
    public HandlerWrapper createHandler(Looper looper, Handler.Callback callback) { return null; }
}
