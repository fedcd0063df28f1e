// Stand-in for a minified library type used only by library code the app never runs.
package i3;

public class a_2 {
    public Class a() { return null; }
}
