// Stand-in for a minified library type used only by library code the app never runs.
package f2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class c_2 {
    public Object h;
    public void g(long timeUs, Object node, ArrayList out) {}
    public void i(long timeUs, boolean flag, Object node, TreeMap out) {}
    public void h(long timeUs, Map styles, HashMap regions, Object node, TreeMap out) {}
    public void d(TreeSet out, boolean flag) {}
}
