// Stand-in for a minified library type used only by library code the app never runs.
package androidx.activity;

public class l_2 {
    public static void a(l_2 owner) {}
}
