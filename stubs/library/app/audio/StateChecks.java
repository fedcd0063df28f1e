// Stand-in for a minified library type used only by library code the app never runs.
package app.audio;

public class StateChecks {
    public static void checkState(boolean expression) {}
}
