// Stand-in for the user's Xtream-Codes panel (the server typed at login, here http://127.0.0.1:PORT).
// Accounts, categories, live channels, movies, series (seasons, episodes), EPG programmes and artwork come from
// stubs/servers/data/panel.json; every answer is computed from that data, the request and the clock:
//   /player_api.php?username&password[&action=…]   account (user_info, server_info), get_{live,vod,series}_categories,
//       get_live_streams, get_vod_streams, get_series (optional category_id), get_vod_info&vod_id,
//       get_series_info&series_id, get_simple_data_table&stream_id (EPG, base64 title/description)
//   /live/U/P/ID.ts|.m3u8, /movie/U/P/ID.EXT, /series/U/P/EPISODE.EXT, /timeshift/U/P/MINUTES/yyyy-MM-dd:HH-mm/ID.ts,
//   /hls/U/P/ID.ts (the one segment of the live .m3u8 playlist, on a path of its own as panels do)
//       generated MPEG-TS (MpegTs), Content-Type video/mp2t whatever the extension; Range and HEAD work
//       (a live item with "realtime": true is sent at its airing pace instead: one second of stream a second)
//   /images/NAME   generated PNG (Png) for the names listed under "images"
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves a fake panel on the loopback address and builds every answer from the JSON held in data;
 * reload replaces that JSON, and tests edit it while holding the instance lock. handle routes each
 * request by its first path segment and its segment count to the API, image, media or timeshift
 * code. API answers and item lookups run inside synchronized (this), while media bytes are sent
 * outside the lock. Media and timeshift requests first pass authorize, which checks the path's
 * credentials and the derived status: an Active account whose startedAt plus expiresInDays has
 * passed reads Expired. Generated PNG and MPEG-TS bodies are cached in generated, keyed by the
 * image spec or by kind, id, length and label, and reload empties that cache; timeshift and paced
 * bodies are built afresh for each request. The active map counts each user's media sends that are
 * in progress and feeds active_cons.
 */
public final class PanelServer {
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHIFT_START = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm");

    private final HttpServer server;
    private final Path dataFile;
    private final long startedAt = now();
    private final Map<String, Integer> active = new HashMap<>();
    private final Map<String, byte[]> generated = new ConcurrentHashMap<>();
    private JSONObject data;

    PanelServer(Path dataFile, RequestLog log, ExecutorService executor, int port) throws IOException {
        this.dataFile = dataFile;
        reload();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", Http.logged("panel", log, this::handle));
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** What the user types as the server: http://127.0.0.1:PORT. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The live data. Tests may edit it (inside {@code synchronized (panel)}); answers follow at once. */
    public synchronized JSONObject data() {
        return data;
    }

    /** Re-reads panel.json, dropping edits. */
    public synchronized void reload() throws IOException {
        data = Http.readJson(dataFile);
        generated.clear();
    }

    /** The account object of the data (editable: status, password, expiresInDays, maxConnections…). */
    public synchronized JSONObject account(String username) {
        JSONArray accounts = data.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            if (a != null && username.equals(a.optString("username"))) return a;
        }
        return null;
    }

    /** Media responses being sent to this user right now (the user_info active_cons). */
    public synchronized int activeConnections(String username) {
        return active.getOrDefault(username, 0);
    }

    void stop() {
        server.stop(0);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private ZoneId zone() {
        String id = data.optString("timezone", "");
        return id.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(id);
    }

    private void handle(HttpExchange ex) throws IOException, JSONException {
        if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
            Http.text(ex, 405, "method not allowed");
            return;
        }
        List<String> seg = Http.segments(ex);
        String first = seg.isEmpty() ? "" : seg.get(0);
        if (seg.size() == 1 && first.equals("player_api.php")) {
            api(ex);
        } else if (seg.size() == 2 && first.equals("images")) {
            byte[] png = image(seg.get(1));
            if (png == null) Http.text(ex, 404, "no such image");
            else Http.send(ex, 200, "image/png", png);
        } else if (seg.size() == 4 && (first.equals("live") || first.equals("hls") || first.equals("movie") || first.equals("series"))) {
            media(ex, seg);
        } else if (seg.size() == 6 && first.equals("timeshift")) {
            timeshift(ex, seg);
        } else {
            Http.text(ex, 404, "not found");
        }
    }

    // ---- player_api.php ----

    private void api(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> q = Http.query(ex.getRequestURI().getRawQuery());
        Object body;
        synchronized (this) {
            JSONObject account = find(q.get("username"), q.get("password"));
            String action = q.get("action");
            if (account == null) {
                body = new JSONObject().put("user_info", new JSONObject().put("auth", 0));
            } else if (action == null) {
                body = new JSONObject().put("user_info", userInfo(account)).put("server_info", serverInfo(ex));
            } else if (!"Active".equals(status(account))) {
                body = new JSONObject().put("user_info", new JSONObject().put("auth", 0).put("status", status(account)));
            } else {
                String category = q.get("category_id");
                switch (action) {
                    case "get_live_categories": body = categories("live"); break;
                    case "get_vod_categories": body = categories("vod"); break;
                    case "get_series_categories": body = categories("series"); break;
                    case "get_live_streams": body = liveStreams(ex, category); break;
                    case "get_vod_streams": body = vodStreams(ex, category); break;
                    case "get_series": body = seriesList(ex, category); break;
                    case "get_vod_info": body = vodInfo(ex, q.get("vod_id")); break;
                    case "get_series_info": body = seriesInfo(ex, q.get("series_id")); break;
                    case "get_simple_data_table": body = epg(q.get("stream_id")); break;
                    default: body = new JSONArray(); // what a panel gives for an action it does not know
                }
            }
        }
        Http.json(ex, body);
    }

    private JSONObject find(String username, String password) {
        JSONObject a = username == null ? null : account(username);
        return a != null && a.optString("password").equals(password) ? a : null;
    }

    /** Seconds of the expiry, or null for an account that never expires. */
    private Long expiry(JSONObject account) {
        if (!account.has("expiresInDays") || account.isNull("expiresInDays")) return null;
        return startedAt + Math.round(account.optDouble("expiresInDays") * 86400);
    }

    /** The admin status of the data; an Active account past its expiry reads "Expired". */
    private String status(JSONObject account) {
        String status = account.optString("status", "Active");
        Long exp = expiry(account);
        return status.equals("Active") && exp != null && exp <= now() ? "Expired" : status;
    }

    private JSONObject userInfo(JSONObject a) throws JSONException {
        Long exp = expiry(a);
        String user = a.optString("username");
        return new JSONObject().put("username", user).put("password", a.optString("password"))
                .put("message", a.optString("message", "")).put("auth", 1).put("status", status(a))
                .put("exp_date", exp == null ? JSONObject.NULL : exp.toString())
                .put("is_trial", a.optBoolean("trial") ? "1" : "0")
                .put("active_cons", Integer.toString(active.getOrDefault(user, 0)))
                .put("created_at", Long.toString(startedAt - Math.round(a.optDouble("createdDaysAgo", 0) * 86400)))
                .put("max_connections", Integer.toString(a.optInt("maxConnections", 1)))
                .put("allowed_output_formats", new JSONArray().put("m3u8").put("ts"));
    }

    private JSONObject serverInfo(HttpExchange ex) throws JSONException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1";
        long now = now();
        return new JSONObject().put("url", host.replaceFirst(":\\d+$", "")).put("port", Integer.toString(port()))
                .put("https_port", "").put("server_protocol", "http").put("rtmp_port", "")
                .put("timezone", zone().getId()).put("timestamp_now", now)
                .put("time_now", CLOCK.format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(now), zone())));
    }

    private JSONArray categories(String kind) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray list = section(kind).optJSONArray("categories");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            out.put(new JSONObject().put("category_id", c.getString("id")).put("category_name", c.getString("name"))
                    .put("parent_id", 0));
        }
        return out;
    }

    private JSONObject section(String kind) {
        JSONObject s = data.optJSONObject(kind);
        return s == null ? new JSONObject() : s;
    }

    private JSONArray items(String kind) {
        JSONArray items = section(kind).optJSONArray("items");
        return items == null ? new JSONArray() : items;
    }

    private JSONObject item(String kind, String id) throws JSONException {
        JSONArray items = items(kind);
        for (int i = 0; id != null && i < items.length(); i++) {
            if (items.getJSONObject(i).optString("id").equals(id)) return items.getJSONObject(i);
        }
        return null;
    }

    /** "/images/x.png" becomes absolute on the address the client used; absolute URLs stay. */
    private static String url(HttpExchange ex, String value) {
        return value.startsWith("/") ? Http.origin(ex) + value : value;
    }

    private static String added(JSONObject item, String key) {
        String date = item.optString(key, "");
        if (date.isEmpty()) return "";
        return Long.toString(LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toEpochSecond());
    }

    private static String duration(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static void rating(JSONObject out, JSONObject item) throws JSONException {
        double r = item.optDouble("rating", 0);
        out.put("rating", r > 0 ? String.format(java.util.Locale.US, "%.1f", r) : "")
                .put("rating_5based", Math.round(r * 50) / 100.0);
    }

    private static JSONArray categoryIds(JSONObject item) {
        JSONArray ids = new JSONArray();
        try {
            ids.put(Integer.parseInt(item.optString("category")));
        } catch (NumberFormatException ignored) {
            // a non-numeric category id has no numeric twin
        }
        return ids;
    }

    private JSONArray liveStreams(HttpExchange ex, String category) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray items = items("live");
        for (int i = 0; i < items.length(); i++) {
            JSONObject c = items.getJSONObject(i);
            if (category != null && !category.equals(c.optString("category"))) continue;
            int archive = c.optInt("archiveDays");
            out.put(new JSONObject().put("num", i + 1).put("name", c.getString("name")).put("stream_type", "live")
                    .put("stream_id", c.getInt("id")).put("stream_icon", url(ex, c.optString("icon")))
                    .put("epg_channel_id", c.optString("epgChannelId", "")).put("added", added(c, "added"))
                    .put("is_adult", 0).put("category_id", c.optString("category"))
                    .put("category_ids", categoryIds(c)).put("custom_sid", "")
                    .put("tv_archive", archive > 0 ? 1 : 0).put("direct_source", "")
                    .put("tv_archive_duration", archive));
        }
        return out;
    }

    private JSONArray vodStreams(HttpExchange ex, String category) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray items = items("vod");
        for (int i = 0; i < items.length(); i++) {
            JSONObject v = items.getJSONObject(i);
            if (category != null && !category.equals(v.optString("category"))) continue;
            JSONObject o = new JSONObject().put("num", i + 1).put("name", v.getString("name"))
                    .put("stream_type", "movie").put("stream_id", v.getInt("id"))
                    .put("stream_icon", url(ex, v.optString("icon"))).put("added", added(v, "added"))
                    .put("is_adult", 0).put("category_id", v.optString("category")).put("category_ids", categoryIds(v))
                    .put("container_extension", v.optString("ext", "mp4")).put("custom_sid", "")
                    .put("direct_source", "");
            rating(o, v);
            out.put(o);
        }
        return out;
    }

    private JSONObject seriesSummary(HttpExchange ex, JSONObject s) throws JSONException {
        JSONArray backdrop = new JSONArray();
        if (!s.optString("backdrop").isEmpty()) backdrop.put(url(ex, s.optString("backdrop")));
        JSONObject o = new JSONObject().put("name", s.getString("name")).put("cover", url(ex, s.optString("icon")))
                .put("plot", s.optString("plot")).put("cast", s.optString("cast"))
                .put("director", s.optString("director")).put("genre", s.optString("genre"))
                .put("releaseDate", s.optString("releaseDate")).put("added", added(s, "added"))
                .put("last_modified", added(s, s.has("modified") ? "modified" : "added"))
                .put("backdrop_path", backdrop).put("youtube_trailer", s.optString("trailer"))
                .put("episode_run_time", Integer.toString(s.optInt("episodeMinutes")))
                .put("category_id", s.optString("category")).put("category_ids", categoryIds(s));
        rating(o, s);
        return o;
    }

    private JSONArray seriesList(HttpExchange ex, String category) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray items = items("series");
        for (int i = 0; i < items.length(); i++) {
            JSONObject s = items.getJSONObject(i);
            if (category != null && !category.equals(s.optString("category"))) continue;
            out.put(seriesSummary(ex, s).put("num", i + 1).put("series_id", s.getInt("id")));
        }
        return out;
    }

    private JSONObject vodInfo(HttpExchange ex, String id) throws JSONException {
        JSONObject v = item("vod", id);
        if (v == null) return new JSONObject().put("info", new JSONArray()).put("movie_data", new JSONArray());
        int seconds = v.optInt("seconds", 60);
        JSONArray backdrop = new JSONArray();
        if (!v.optString("backdrop").isEmpty()) backdrop.put(url(ex, v.optString("backdrop")));
        JSONObject info = new JSONObject().put("name", v.getString("name"))
                .put("movie_image", url(ex, v.optString("icon"))).put("backdrop_path", backdrop)
                .put("youtube_trailer", v.optString("trailer")).put("genre", v.optString("genre"))
                .put("plot", v.optString("plot")).put("cast", v.optString("cast"))
                .put("director", v.optString("director")).put("releasedate", v.optString("releaseDate"))
                .put("duration_secs", seconds).put("duration", duration(seconds));
        rating(info, v);
        JSONObject movie = new JSONObject().put("stream_id", v.getInt("id")).put("name", v.getString("name"))
                .put("added", added(v, "added")).put("category_id", v.optString("category"))
                .put("container_extension", v.optString("ext", "mp4")).put("custom_sid", "").put("direct_source", "");
        return new JSONObject().put("info", info).put("movie_data", movie);
    }

    private JSONObject seriesInfo(HttpExchange ex, String id) throws JSONException {
        JSONObject s = item("series", id);
        if (s == null) {
            return new JSONObject().put("seasons", new JSONArray()).put("info", new JSONArray())
                    .put("episodes", new JSONArray());
        }
        JSONArray seasons = new JSONArray();
        JSONObject episodes = new JSONObject();
        JSONArray list = s.optJSONArray("seasons");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject season = list.getJSONObject(i);
            int number = season.getInt("number");
            JSONArray eps = season.optJSONArray("episodes");
            JSONArray out = new JSONArray();
            for (int e = 0; eps != null && e < eps.length(); e++) {
                JSONObject ep = eps.getJSONObject(e);
                int seconds = ep.optInt("seconds", 60);
                JSONObject info = new JSONObject().put("duration_secs", seconds).put("duration", duration(seconds));
                if (!ep.optString("icon").isEmpty()) info.put("movie_image", url(ex, ep.optString("icon")));
                rating(info, ep);
                out.put(new JSONObject().put("id", ep.optString("id")).put("episode_num", e + 1)
                        .put("title", ep.optString("title")).put("container_extension", ep.optString("ext", "mp4"))
                        .put("info", info).put("season", number).put("added", added(s, "added"))
                        .put("custom_sid", "").put("direct_source", ""));
            }
            episodes.put(Integer.toString(number), out);
            seasons.put(new JSONObject().put("season_number", number)
                    .put("name", season.optString("name", "Season " + number)).put("episode_count", out.length())
                    .put("cover", url(ex, s.optString("icon"))));
        }
        return new JSONObject().put("seasons", seasons).put("info", seriesSummary(ex, s)).put("episodes", episodes);
    }

    // ---- EPG ----

    /**
     * The channel's "epg" programmes repeat back to back from local midnight, archiveDays days ago (today if
     * none), until a day from now. A programme that has ended inside the archive window has has_archive 1.
     */
    private JSONObject epg(String streamId) throws JSONException {
        JSONArray listings = new JSONArray();
        JSONObject channel = item("live", streamId);
        JSONArray programmes = channel == null ? null : channel.optJSONArray("epg");
        if (programmes != null && programmes.length() > 0) {
            long now = now();
            ZoneId zone = zone();
            int days = channel.optInt("archiveDays");
            long t = LocalDate.now(zone).minusDays(days).atStartOfDay(zone).toEpochSecond();
            long archiveStart = now - days * 86400L;
            for (int i = 0; t < now + 86400; i++) {
                JSONObject p = programmes.getJSONObject(i % programmes.length());
                long stop = t + Math.max(1, p.optInt("minutes", 60)) * 60L;
                listings.put(new JSONObject().put("id", streamId + "-" + t).put("epg_id", streamId)
                        .put("title", base64(p.optString("title"))).put("lang", data.optString("epgLanguage", "ar"))
                        .put("start", clock(t, zone)).put("end", clock(stop, zone))
                        .put("description", base64(p.optString("description")))
                        .put("channel_id", channel.optString("epgChannelId", ""))
                        .put("start_timestamp", Long.toString(t)).put("stop_timestamp", Long.toString(stop))
                        .put("now_playing", t <= now && now < stop ? 1 : 0)
                        .put("has_archive", days > 0 && t >= archiveStart && stop <= now ? 1 : 0));
                t = stop;
            }
        }
        return new JSONObject().put("epg_listings", listings);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String clock(long seconds, ZoneId zone) {
        return CLOCK.format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(seconds), zone));
    }

    // ---- media ----

    synchronized byte[] image(String name) {
        JSONObject images = data.optJSONObject("images");
        JSONObject spec = images == null ? null : images.optJSONObject(name);
        if (spec == null) return null;
        return generated.computeIfAbsent("image " + name + " " + spec,
                k -> Png.draw(spec.optInt("width", 64), spec.optInt("height", 64), spec.optString("color", "#607d8b")));
    }

    /** The account the path's credentials name, or null after answering 401/403. */
    private JSONObject authorize(HttpExchange ex, String user, String password) throws IOException {
        JSONObject account;
        String status;
        synchronized (this) {
            account = find(user, password);
            status = account == null ? null : status(account);
        }
        if (account == null) {
            Http.text(ex, 401, "bad credentials");
            return null;
        }
        if (!"Active".equals(status)) {
            Http.text(ex, 403, "account " + status);
            return null;
        }
        return account;
    }

    private void media(HttpExchange ex, List<String> seg) throws IOException, JSONException {
        String kind = seg.get(0).equals("hls") ? "live" : seg.get(0), user = seg.get(1), file = seg.get(3);
        if (authorize(ex, user, seg.get(2)) == null) return;
        int dot = file.lastIndexOf('.');
        String id = dot < 0 ? file : file.substring(0, dot), ext = dot < 0 ? "" : file.substring(dot + 1);
        JSONObject item;
        synchronized (this) {
            item = kind.equals("live") ? item("live", id) : kind.equals("movie") ? item("vod", id) : episode(id);
        }
        if (item == null) {
            Http.text(ex, 404, "no such " + kind + " " + id);
            return;
        }
        if (kind.equals("live") && ext.equals("m3u8")) {
            int seconds = item.optInt("seconds", 30);
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds
                    + "\n#EXT-X-MEDIA-SEQUENCE:" + now() / seconds + "\n#EXTINF:" + seconds + ".0,\n"
                    + Http.origin(ex) + "/hls/" + encode(user) + "/" + encode(seg.get(2)) + "/" + id + ".ts\n";
            Http.send(ex, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!ext.equals(kind.equals("live") ? "ts" : item.optString("ext", "mp4"))) {
            Http.text(ex, 404, "no ." + ext + " for " + kind + " " + id);
            return;
        }
        int seconds = item.optInt("seconds", kind.equals("live") ? 30 : 60);
        String label = item.optString(kind.equals("series") ? "title" : "name");
        if (kind.equals("live") && item.optBoolean("realtime")) {
            paced(ex, user, MpegTs.generate(label, seconds, item.optBoolean("audio", true)), seconds);
            return;
        }
        stream(ex, user, kind + " " + id + " " + seconds + " " + label,
                () -> MpegTs.generate(label, seconds, item.optBoolean("audio", true)));
    }

    private JSONObject episode(String id) throws JSONException {
        JSONArray series = items("series");
        for (int i = 0; i < series.length(); i++) {
            JSONArray seasons = series.getJSONObject(i).optJSONArray("seasons");
            for (int s = 0; seasons != null && s < seasons.length(); s++) {
                JSONArray eps = seasons.getJSONObject(s).optJSONArray("episodes");
                for (int e = 0; eps != null && e < eps.length(); e++) {
                    if (eps.getJSONObject(e).optString("id").equals(id)) return eps.getJSONObject(e);
                }
            }
        }
        return null;
    }

    /** Catch-up: the channel must keep an archive and the start must lie inside it, before now. */
    private void timeshift(HttpExchange ex, List<String> seg) throws IOException, JSONException {
        String user = seg.get(1), file = seg.get(5);
        if (authorize(ex, user, seg.get(2)) == null) return;
        String id = file.endsWith(".ts") ? file.substring(0, file.length() - 3) : null;
        JSONObject channel;
        ZoneId zone;
        synchronized (this) {
            channel = id == null ? null : item("live", id);
            zone = zone();
        }
        if (channel == null || channel.optInt("archiveDays") <= 0) {
            Http.text(ex, 404, "no archive for " + file);
            return;
        }
        long start, minutes;
        try {
            minutes = Long.parseLong(seg.get(3));
            start = LocalDateTime.parse(seg.get(4), SHIFT_START).atZone(zone).toEpochSecond();
        } catch (RuntimeException e) {
            Http.text(ex, 400, "bad timeshift path");
            return;
        }
        long now = now();
        if (minutes <= 0 || start < now - channel.optInt("archiveDays") * 86400L - 60 || start >= now) {
            Http.text(ex, 404, "outside the archive");
            return;
        }
        int seconds = (int) Math.min(minutes * 60, now - start);
        String label = channel.optString("name") + " @ " + seg.get(4);
        stream(ex, user, null, () -> MpegTs.generate(label, seconds, channel.optBoolean("audio", true)));
    }

    private void stream(HttpExchange ex, String user, String cacheKey, java.util.function.Supplier<byte[]> maker)
            throws IOException {
        byte[] ts = cacheKey == null ? maker.get() : generated.computeIfAbsent(cacheKey, k -> maker.get());
        synchronized (this) {
            // The count rises for the whole send, but nothing here compares it with
            // maxConnections, so an account is never refused a stream for having too many open. A
            // real Xtream-Codes panel, by contrast, limits the number of connections per account.
            active.merge(user, 1, Integer::sum);
        }
        try {
            Http.send(ex, 200, "video/mp2t", ts);
        } finally {
            synchronized (this) {
                active.merge(user, -1, Integer::sum);
            }
        }
    }

    /**
     * A live channel with "realtime": true airs like a real one: its stream goes out in one-second slices, one a
     * second (no length, no Range), so a client that reads it sees it arrive over {@code seconds} seconds.
     */
    private void paced(HttpExchange ex, String user, byte[] ts, int seconds) throws IOException {
        RequestLog.Entry entry = (RequestLog.Entry) ex.getAttribute(Http.ENTRY);
        if (entry != null) entry.status = 200;
        synchronized (this) {
            active.merge(user, 1, Integer::sum);
        }
        try (java.io.OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", "video/mp2t");
            ex.sendResponseHeaders(200, 0);
            int slice = (ts.length + seconds - 1) / seconds;
            for (int p = 0; p < ts.length; p += slice) {
                out.write(ts, p, Math.min(slice, ts.length - p));
                out.flush();
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) {
                active.merge(user, -1, Integer::sum);
            }
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
