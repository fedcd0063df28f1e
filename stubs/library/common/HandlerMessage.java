// Stand-in for a minified library type used only by library code the app never runs.
package common;

import android.os.Message;

public class HandlerMessage {
    public Message message;

    public void release() {}
}
