// Stand-in for a minified library type used only by library code the app never runs.
package source;

public class MediaSourceFactory {
    public MediaSourceFactory(render.DataSourceFactory dataSourceFactory, extractor.ExtractorsFactory extractorsFactory) {}
}
