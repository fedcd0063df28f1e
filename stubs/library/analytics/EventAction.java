// Stand-in for a minified library type used only by library code the app never runs.
package analytics;

public class EventAction {
    public EventAction(int kind) {}
}
