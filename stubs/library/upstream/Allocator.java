// Stand-in for a minified library type used only by library code the app never runs.
package upstream;

public class Allocator {
    public Allocator(int kind) {}
}
