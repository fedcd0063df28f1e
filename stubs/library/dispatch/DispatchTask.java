// Stand-in for a minified library type used only by library code the app never runs.
package dispatch;

public class DispatchTask {
    public DispatchTask receiver;

    public void handle(int tag, Object value) {}
}
