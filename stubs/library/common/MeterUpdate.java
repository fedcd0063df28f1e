// Stand-in for a minified library type used only by library code the app never runs.
package common;

import java.lang.ref.WeakReference;

public class MeterUpdate {
    public WeakReference reference;
    public MeterUpdate networkInfo;

    public int getNetworkType() { return 0; }
}
