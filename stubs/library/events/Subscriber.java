// Stand-in for a minified library type used only by library code the app never runs.
package events;

import java.util.Set;

public class Subscriber {
    public boolean removed, pending;
    public Set flags;
    public Object listener;
}
