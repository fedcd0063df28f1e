// Stand-in for a minified library type used only by library code the app never runs.
package analytics;

public class AnalyticsCollector {
    public AnalyticsCollector eventDispatcher;

    public Object generateCurrentTime() { return null; }

    public void sendEvent(Object eventTime, int eventId, Object event) {}

    public void release() {}
}
