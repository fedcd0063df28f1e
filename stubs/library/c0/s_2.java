// Stand-in for a minified library type used only by library code the app never runs.
package c0;

public class s_2 {
    public s_2(int maxPoolSize, int kind) {}
    public s_2() {}
    public Object a() { return null; }
    public void j(Object instance) {}
}
