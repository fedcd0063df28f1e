// Stand-in for a minified library type used only by library code the app never runs.
package x0;

public class m_2 {
    public void f() {}
}
