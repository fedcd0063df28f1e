// Stand-in for a minified library type used only by library code the app never runs.
package bandwidth;

import java.util.ArrayList;

public class SlidingPercentile {
    public ArrayList samples;
    public int nextIndex, weightSum, totalWeight;
}
