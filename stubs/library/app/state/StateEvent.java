// Stand-in for a minified library type used only by library code the app never runs.
package app.state;

public class StateEvent {
    public StateEvent(int kind, boolean value) {}
}
