/*
 * Per-stream mutable state; startTime begins at -1 and counters at zero.
 */
package app.ui;

public final class StreamState {
    public final String name;
    public boolean active;
    public long startTime = -1;
    public int attempts, retries;
    public StreamState(String name) { this.name = name; }
}
