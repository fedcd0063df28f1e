// Stand-in for a minified library type used only by library code the app never runs.
package androidx.activity;

public class i_2 {
    public Runnable i;
}
