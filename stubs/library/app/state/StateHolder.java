// Stand-in for a minified library type used only by library code the app never runs.
package app.state;

public class StateHolder {
    public StateHolder state, events;
    public boolean muted;

    public void post(int what, StateEvent event) {}
}
