// Stand-in for a minified library type used only by library code the app never runs.
package common;

public class EventDispatcher {
    public Thread thread;

    public void dispatch(int flag, Object event) {}
}
