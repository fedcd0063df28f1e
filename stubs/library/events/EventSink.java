// Stand-in for a minified library type used only by library code the app never runs.
package events;

public class EventSink {
    public void deliver(Object listener) {}
}
