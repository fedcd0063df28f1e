// Stand-in for a minified library type used only by library code the app never runs.
package render;

import android.content.Context;

public class DataSourceFactory {
    public DataSourceFactory(Context context, upstream.Allocator base) {}
}
