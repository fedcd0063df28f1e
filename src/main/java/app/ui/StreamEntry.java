package app.ui;

/** A playable stream entry with its metadata. */
public final class StreamEntry {
    public final String title;
    public final String url;
    public String epgId = "";
    public String iconUrl = "";
    public String category = "live";
    /**
     * Title, url and id are fixed at construction. The other fields are mutable and start as
     * non-null defaults.
     */
    public final String id;
    public String referer = "";
    public String userAgent = "";
    public String format = "mp4";
    public long lastPlayed = 0;
    public boolean selected = false;

    public StreamEntry(String title, String url, String id) {
        this.title = title;
        this.url = url;
        this.id = id;
    }
}
