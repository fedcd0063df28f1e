// Stand-in for a minified library type used only by library code the app never runs.
package common;

public class Logger {
    public static void e(String tag, String message, Throwable throwable) {}
}
