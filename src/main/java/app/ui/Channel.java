package app.ui;

/**
 * A playable catalog item (live channel, movie, series or episode) with its metadata. Field names
 * follow the producer, XtreamClient.parseCatalog and loadDetails.
 */
public final class Channel {
    /** stream_id (live, vod), series_id (series) or episode id. */
    public final String id;
    /** Display name. */
    public final String name;
    /** category_id; matches TextPair.name of the section's categories. */
    public final String categoryId;
    // Id, name and category id are fixed at construction. The other fields are mutable and start
    // as non-null defaults.

    /** "live", "vod" or "series". */
    public String type = "live";
    /** The panel's "added" time, in seconds. */
    public long addedAt = 0;
    /** Rating text as given by the panel, empty when there is none. */
    public String rating = "";
    /** True when the panel keeps an archive (catch-up) for this channel (tv_archive). */
    public boolean hasArchive = false;
    /** Icon, poster or cover URL. */
    public String icon = "";
    /** Container extension used in vod/series stream URLs. */
    public String extension = "mp4";
    /** When set, the URL to play instead of the one built from the account (e.g. catch-up). */
    public String directUrl = "";
    /** Duration text, empty when unknown. */
    public String duration = "";

    public Channel(String id, String name, String categoryId) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
    }
}
