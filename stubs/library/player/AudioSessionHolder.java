// Stand-in for a minified library type used only by library code the app never runs.
package player;

import android.content.Context;

public class AudioSessionHolder {
    public common.SessionTracker sessionTracker;
    public Context context;
    public AudioSessionHolder player;
    public common.HandlerWrapper handlerWrapper;
}
