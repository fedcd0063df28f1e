package app.ui;

import java.util.List;
import java.util.TreeMap;

/**
 * Details of a movie or series (get_vod_info / get_series_info). Text fields are never null; an
 * empty string means the panel gave no value.
 */
public final class VodInfo {
    public String plot = "";
    public String director = "";
    public String cast = "";
    public String genre = "";
    public String releaseDate = "";
    public String duration = "";
    public String rating = "";
    public String cover = "";
    public String backdrop = "";
    public String trailer = "";
    /** Episodes per season number, seasons in ascending order. Empty for movies. */
    public final TreeMap<Integer, List<Channel>> episodes = new TreeMap<>();
}
