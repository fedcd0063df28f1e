// Stand-in for a minified library type used only by library code the app never runs.
package common;

public class MediaConstants {
    public static String TAG;
}
