// Stand-in for a minified library type used only by library code the app never runs.
package app.audio;

public class KindedClickListener {
    public static void log(int value, String message, String tag) {}
}
