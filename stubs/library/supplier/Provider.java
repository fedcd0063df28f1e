// Stand-in for a minified library type used only by library code the app never runs.
package supplier;

public interface Provider {
    Object get();
}
