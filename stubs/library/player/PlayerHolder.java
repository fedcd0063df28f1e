// Stand-in for a minified library type used only by library code the app never runs.
package player;

public class PlayerHolder {
    public analytics.AnalyticsCollector analytics;
}
