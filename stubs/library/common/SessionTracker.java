// Stand-in for a minified library type used only by library code the app never runs.
package common;

public class SessionTracker {
    public Object primaryHandler, secondaryHandler, primarySessionId, currentSessionId;
}
