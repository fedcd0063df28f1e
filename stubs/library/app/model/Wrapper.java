// Stand-in for a minified library type used only by library code the app never runs.
package app.model;

public class Wrapper {
    public Object value;
}
