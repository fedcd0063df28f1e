// Stand-in for a minified library type used only by library code the app never runs.
package androidx.activity;

public class v_2 {
}
