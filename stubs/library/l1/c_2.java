// Stand-in for a minified library type used only by library code the app never runs.
package l1;

import java.nio.ByteBuffer;

public class c_2 {
    public ByteBuffer l;
}
