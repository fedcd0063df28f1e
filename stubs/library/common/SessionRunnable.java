// Stand-in for a minified library type used only by library code the app never runs.
package common;

public class SessionRunnable implements Runnable {
    public SessionRunnable(SessionTracker tracker, Integer sessionId, int kind) {}

    @Override
    public void run() {}
}
