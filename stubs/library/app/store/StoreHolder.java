// Stand-in for a minified library type used only by library code the app never runs.
package app.store;

public class StoreHolder {
    public StoreHolder manager;
    public Object player;
}
