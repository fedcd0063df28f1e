// Stand-in for a minified library type used only by library code the app never runs.
package selection;

import android.content.Context;

public class RendererFactory {
    public RendererFactory(Context context) {}
}
