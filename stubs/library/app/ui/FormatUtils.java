// Stand-in for a minified library type used only by library code the app never runs.
package app.ui;

public class FormatUtils {
    public static String lenientFormat(String template, Object... args) { return template; }
}
