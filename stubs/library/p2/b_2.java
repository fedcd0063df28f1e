// Stand-in for a minified library type used only by library code the app never runs.
package p2;

import java.util.ArrayList;

public class b_2 implements Runnable {
    public b_2(h_2 animator, ArrayList pending, int kind) {}
    public void run() {}
}
