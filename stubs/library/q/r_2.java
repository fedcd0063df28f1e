// Stand-in for a minified library type used only by library code the app never runs.
package q;

import java.lang.reflect.Field;

public class r_2 {
    public static Field a;
}
