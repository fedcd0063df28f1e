// Test-side record of the requests the stand-in servers received (panel, config.example, updates.example,
// files.example, artwork-cdn.example), plus injected faults. Not a stand-in itself.
package stubservers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class RequestLog {

    /** One request as a server saw it. {@code server} is "panel" or the fixed host name. */
    public static final class Entry {
        public final String server, method, path;
        public final Map<String, String> query;
        public volatile int status;

        Entry(String server, String method, String path, Map<String, String> query) {
            this.server = server;
            this.method = method;
            this.path = path;
            this.query = query;
        }

        @Override public String toString() {
            return server + " " + method + " " + path + (query.isEmpty() ? "" : " " + query) + " -> " + status;
        }
    }

    private static final class Fault {
        final String server, pathPrefix;
        final int status;
        int remaining;

        Fault(String server, String pathPrefix, int status, int times) {
            this.server = server;
            this.pathPrefix = pathPrefix;
            this.status = status;
            this.remaining = times;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private final List<Fault> faults = new ArrayList<>();

    synchronized Entry add(String server, String method, String path, Map<String, String> query) {
        Entry e = new Entry(server, method, path, Collections.unmodifiableMap(query));
        entries.add(e);
        return e;
    }

    /** Copy of every request so far, oldest first. */
    public synchronized List<Entry> entries() {
        return new ArrayList<>(entries);
    }

    public synchronized void clear() {
        entries.clear();
    }

    /** Requests whose decoded path equals {@code path}, on any server. */
    public synchronized int count(String path) {
        int n = 0;
        for (Entry e : entries) if (e.path.equals(path)) n++;
        return n;
    }

    /** Requests to {@code server} ("panel", "config.example", …) whose path equals {@code path}. */
    public synchronized int count(String server, String path) {
        int n = 0;
        for (Entry e : entries) if (e.server.equals(server) && e.path.equals(path)) n++;
        return n;
    }

    /** Requests whose decoded path starts with {@code prefix}, e.g. "/live/" or "/timeshift/". */
    public synchronized int countPrefix(String prefix) {
        int n = 0;
        for (Entry e : entries) if (e.path.startsWith(prefix)) n++;
        return n;
    }

    /** player_api.php calls with this action; {@code null} counts the account call (no action). */
    public synchronized int countAction(String action) {
        int n = 0;
        for (Entry e : entries) {
            if (e.path.equals("/player_api.php")
                    && (action == null ? !e.query.containsKey("action") : action.equals(e.query.get("action")))) n++;
        }
        return n;
    }

    /**
     * The next {@code times} requests to {@code server} (null = any) whose path starts with
     * {@code pathPrefix} get {@code status} with an empty body instead of their answer. times &lt; 0: until
     * {@link #clearFaults()}.
     */
    public synchronized void fail(String server, String pathPrefix, int status, int times) {
        faults.add(new Fault(server, pathPrefix, status, times));
    }

    public synchronized void clearFaults() {
        faults.clear();
    }

    /** Consumes a matching fault and returns its status, or 0. */
    synchronized int takeFault(String server, String path) {
        for (int i = 0; i < faults.size(); i++) {
            Fault f = faults.get(i);
            if ((f.server == null || f.server.equals(server)) && path.startsWith(f.pathPrefix)) {
                if (f.remaining > 0 && --f.remaining == 0) faults.remove(i);
                return f.status;
            }
        }
        return 0;
    }
}
