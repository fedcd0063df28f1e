// Stand-in for a minified library type used only by library code the app never runs.
package app.text;

public class Labels {
    public static String TAG;
}
