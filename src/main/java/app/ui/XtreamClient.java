/*
 * Four unrelated roles share these fields, and the constructor picks one by setting kind. Kind 0
 * is a panel client: it builds player_api.php URLs from server, user and password, fetches them
 * with optional fallback hosts, parses catalogs and details, and caches catalogs under a hashed
 * file name that TextNormalizer.deleteSubscription also computes. Kind 1 keeps a timed-text root
 * and its sorted event times and builds the cues for a given time. Kind 2 holds font request
 * fields for toString. Kind 3 keeps pending and postponed adapter update ops and hands them to a
 * p2.v_2 callback. Every instance method casts the fields to the types its own constructor stored,
 * so calling a method of another kind throws ClassCastException.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.util.AtomicFile;
import android.util.Base64;
import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;
import androidx.media3.common.MediaItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PreferenceStore;

public final class XtreamClient implements z1.d_2 {
   /**
    * Kind 0 holds the server without trailing slashes, kind 1 a sorted long[] of event times, kind
    * 2 the provider package, and kind 3 the ArrayList of pending ops that dispatchUpdates drains.
    */
   public final Serializable baseUrl;
   /**
    * Kind 0 holds the application context, kind 1 the map from image id to Base64 text, kind 2 the
    * certificate list, and kind 3 an a1.k_2 built with this instance.
    */
   public final Object context;
   /**
    * Kind 0 holds the section mode, which starts as "live" and can be changed; cacheFile and
    * fetchCatalog read it on every call. Kind 1 holds the f2.c_2 root, kind 2 the authority, and
    * kind 3 the c0.s_2 object that update ops are taken from (a()) and handed back to (j()).
    */
   public Object slot;
   // 0: panel client, 1: timed cues, 2: font request, 3: adapter update ops
   public final int kind;
   /**
    * Kind 0 holds the username, kind 1 an unmodifiable view of the style map, kind 2 the query,
    * and kind 3 the ArrayList of postponed ops that transformPosition, mapPosition and
    * containsPosition walk.
    */
   public final Object extra;
   /**
    * Kind 0 holds the password, kind 1 the region map, kind 2 the joined "authority-package-query"
    * text, and kind 3 the p2.v_2 callback.
    */
   public final Object password;

   /**
    * T is inferred as RuntimeException at each call site, so checked exceptions such as
    * IOException or JSONException leave a method that declares no throws clause. The method never
    * returns; callers write "throw" before the call only so that the compiler sees the branch end.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Three outcomes are possible: one fixed text for an empty or "0" expiry, the date in the
    * default locale with its digits turned into ASCII by TextNormalizer.normalize, or a second
    * fixed text when the key is missing, the value is not a number, or it falls outside the
    * accepted range.
    */
   public static String formatExpiry(JSONObject object) {
      if (object.has("expiry")) {
         String expiry = object.optString("expiry");
         if (expiry.isEmpty() || expiry.equals("0")) {
            return "غير محدد";
         }
         try {
            long seconds = Long.parseLong(expiry);
            // The upper bound is Long.MAX_VALUE / 1000, so seconds * 1000 cannot overflow.
            // Negative values skip the date and get the fallback text.
            if (seconds >= 0L && seconds <= 9223372036854775L) {
               SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
               return TextNormalizer.normalize(format.format(new Date(seconds * 1000L)));
            }
         } catch (Exception e) {
         }
      }
      return "غير متاح";
   }

   /**
    * The input has the shape fetchCatalog writes: mode, categories and channels. Pseudo-categories
    * come first (all, favourites, history, and recent only for modes other than live), followed by
    * the panel's categories in their given order. Items whose id is empty are dropped.
    */
   public static Catalog parseCatalog(JSONObject object) throws JSONException {
      Catalog catalog = new Catalog();
      ArrayList categories = catalog.categories;
      categories.add(new TextPair("*", "ALL · الجميع"));
      categories.add(new TextPair("@fav", "FAVOURITES · المفضلة"));
      categories.add(new TextPair("@history", "HISTORY · السجل"));
      if (!object.optString("mode", "live").equals("live")) {
         categories.add(new TextPair("@recent", "أضيف مؤخرًا"));
      }

      JSONArray categoryArray = object.getJSONArray("categories");
      for (int i = 0; i < categoryArray.length(); i++) {
         JSONObject category = categoryArray.getJSONObject(i);
         categories.add(new TextPair(category.optString("category_id"), category.optString("category_name")));
      }

      JSONArray channelArray = object.getJSONArray("channels");
      for (int i = 0; i < channelArray.length(); i++) {
         JSONObject item = channelArray.getJSONObject(i);
         String mode = object.optString("mode", "live");
         // Series entries are identified by series_id; live and vod entries by stream_id.
         String id = item.optString(mode.equals("series") ? "series_id" : "stream_id");
         if (!id.isEmpty()) {
            Channel channel = new Channel(id, item.optString("name", "Content"), item.optString("category_id"));
            channel.type = mode;

            String added = item.optString("added");
            long addedAt;
            try {
               // A value of 100000000000 or more is taken as milliseconds; for example
               // 1700000000000 becomes 1700000000. Zero, negative, blank and non-numeric values
               // all end as 0.
               addedAt = Long.parseLong(added.trim());
               if (addedAt > 0L) {
                  // values this large are milliseconds
                  if (addedAt >= 100000000000L) {
                     addedAt /= 1000L;
                  }
               } else {
                  addedAt = 0L;
               }
            } catch (Exception e) {
               addedAt = 0L;
            }
            channel.addedAt = addedAt;

            if (mode.equals("series")) {
               String lastModifiedText = item.optString("last_modified");
               long lastModified;
               try {
                  lastModified = Long.parseLong(lastModifiedText.trim());
                  if (lastModified > 0L) {
                     if (lastModified >= 100000000000L) {
                        lastModified /= 1000L;
                     }
                  } else {
                     lastModified = 0L;
                  }
               } catch (Exception e) {
                  lastModified = 0L;
               }
               // For series, addedAt keeps the later of the added and last_modified timestamps,
               // both normalised to seconds in the same way.
               channel.addedAt = Math.max(channel.addedAt, lastModified);
            }

            double rating = item.optDouble("rating", 0.0D);
            // The negated comparisons also catch NaN. When rating is missing or outside (0, 10],
            // rating_5based is doubled instead; for example 4.2 becomes 8.4, stored as "8.4".
            if (!(rating > 0.0D) || !(rating <= 10.0D)) {
               rating = item.optDouble("rating_5based", 0.0D) * 2.0D;
            }
            // Locale.US keeps the decimal point a dot. A result still outside (0, 10] gives an
            // empty rating.
            channel.rating = rating > 0.0D && rating <= 10.0D
                    ? String.format(Locale.US, "%.1f", Double.valueOf(rating)) : "";
            channel.hasArchive = item.optInt("tv_archive") == 1;
            // The icon is the first non-empty value of stream_icon, cover and movie_image, else
            // "".
            channel.icon = optNonEmpty(item, "stream_icon", optNonEmpty(item, "cover", optNonEmpty(item, "movie_image", "")));
            // streamUrl uses this extension only for non-live items. Live URLs take their
            // extension from the stream format setting.
            channel.extension = item.optString("container_extension", "mp4");
            catalog.channels.add(channel);
         }
      }

      return catalog;
   }

   /**
    * The value is trimmed, and both "" and the literal text "null" count as missing. org.json's
    * optString yields "null" for a JSON null value.
    */
   public static String optNonEmpty(JSONObject object, String key, String fallback) {
      String value = object.optString(key, "").trim();
      if (!value.isEmpty() && !value.equals("null")) {
         return value;
      }
      return fallback;
   }

   /**
    * Uses a 12 s connect timeout and a 30 s read timeout. A status other than 200 throws
    * ErrorCodeException with code "HTTP-<status>", which requestWithFallback reads to decide
    * whether to try the next host. The body is read in 16 KiB chunks and decoded as UTF-8. The
    * connection is disconnected on every path.
    */
   public static String httpGet(String url) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(12000);
      connection.setReadTimeout(30000);
      connection.setRequestProperty("User-Agent", "SHARK-TV-PRO/0.1");
      try {
         int responseCode = connection.getResponseCode();
         if (responseCode != 200) {
            throw new ErrorCodeException("HTTP-" + responseCode,
                    "\u0627\u0644\u062e\u0627\u062f\u0645 \u0631\u0641\u0636 \u0627\u0644\u0637\u0644\u0628 (HTTP "
                    + responseCode
                    + "). \u062d\u0627\u0648\u0644 \u0644\u0627\u062d\u0642\u064b\u0627 \u0623\u0648 \u0631\u0627\u062c\u0639 \u0645\u0632\u0648\u062f \u0627\u0644\u0627\u0634\u062a\u0631\u0627\u0643.");
         }
         try (InputStream inputStream = connection.getInputStream();
              ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
               stream.write(buffer, 0, read);
               // 50331648 is 48 × 1024 × 1024. The check runs after each write, so the buffer can
               // go past the limit by up to one chunk before the IOException.
               if (stream.size() > 50331648) {
                  throw new IOException("\u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u062e\u0627\u062f\u0645 \u0643\u0628\u064a\u0631\u0629 \u062c\u062f\u064b\u0627");
               }
            }
            return stream.toString("UTF-8");
         }
      } finally {
         connection.disconnect();
      }
   }

   public static String normalizeServer(String server) {
      try {
         String url = server.trim();
         if (!url.contains("://")) {
            url = "http://".concat(url);
         }

         URI uri = new URI(url);
         if (!Arrays.asList(new String[]{"http", "https"}).contains(uri.getScheme()) || uri.getHost() == null
                 || uri.getUserInfo() != null || uri.getQuery() != null || uri.getFragment() != null) {
            throw new IOException("عنوان الخادم غير صالح");
         }
         return url.replaceAll("/+$", "");
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Kind-3 constructor. Both op lists start empty: baseUrl holds pending ops and extra holds
    * postponed ops.
    */
   public XtreamClient(p2.v_2 callback) {
      this.kind = 3;
      this.slot = new c0.s_2(30, 4);
      this.baseUrl = new ArrayList<>();
      this.extra = new ArrayList<>();
      this.password = callback;
      this.context = new a1.k_2(21, this);
   }

   /**
    * Appends the op to the postponed list, then forwards it by command: 1 to callback.d, 4 to
    * callback.c and 8 to callback.e, each with (b, c). Any command other than 1, 2, 4 or 8 throws.
    */
   public void addUpdate(p2.a_2 op) {
      p2.v_2 callback = (p2.v_2) this.password;
      ((ArrayList) this.extra).add(op);
      int cmd = op.a;
      if (cmd != 1) {
         if (cmd == 2) {
            int start = op.b;
            int count = op.c;
            RecyclerView recyclerView = callback.a;
            return;
         }

         if (cmd != 4) {
            if (cmd != 8) {
               throw new IllegalArgumentException("Unknown update op type for " + op);
            }

            callback.e(op.b, op.c);
            return;
         }

         callback.c(op.b, op.c);
         return;
      }

      callback.d(op.b, op.c);
   }

   /**
    * Reuses the object returned by slot.a() when there is one and overwrites all three fields;
    * otherwise a new op is made. Going by the checks in dispatchOp and mapPosition, field a is the
    * command (1 add, 2 remove, 4 update, 8 move), b the start or source position, and c the count
    * or target position.
    */
   public p2.a_2 obtainUpdateOp(int cmd, int start, int count) {
      p2.a_2 op = (p2.a_2) ((c0.s_2) this.slot).a();
      if (op == null) {
         p2.a_2 created = new p2.a_2();
         created.a = cmd;
         created.b = start;
         created.c = count;
         return created;
      }
      op.a = cmd;
      op.b = start;
      op.c = count;
      return op;
   }

   /**
    * Walks the postponed ops from newest to oldest and moves the position back across each one.
    * Along the way it shifts the ops' own fields for the insert (cmd 1) or removal (cmd 2) of one
    * item at that position. For example, a postponed add with b=2 and c=3, with position 7 and cmd
    * 2, gives 7 - 3 = 4.
    */
   public int transformPosition(int position, int cmd) {
      c0.s_2 pool = (c0.s_2) this.slot;
      ArrayList postponed = (ArrayList) this.extra;

      for (int index = postponed.size() - 1; index >= 0; index--) {
         p2.a_2 op = (p2.a_2) postponed.get(index);
         int opCmd = op.a;
         if (opCmd == 8) {
            int from = op.b;
            int to = op.c;
            int start;
            int end;
            if (from < to) {
               start = from;
               end = to;
            } else {
               end = from;
               start = to;
            }

            // The position lies inside the move's range. For a forward move (from < to) the
            // position goes up by one and the target end is adjusted; otherwise the position goes
            // down by one and the source end is adjusted.
            if (position >= start && position <= end) {
               if (start == from) {
                  if (cmd == 1) {
                     op.c = to + 1;
                  } else if (cmd == 2) {
                     op.c = to - 1;
                  }
                  position++;
               } else {
                  if (cmd == 1) {
                     op.b = from + 1;
                  } else if (cmd == 2) {
                     op.b = from - 1;
                  }
                  position--;
               }
            } else if (position < from) {
               if (cmd == 1) {
                  op.b = from + 1;
                  op.c = to + 1;
               } else if (cmd == 2) {
                  op.b = from - 1;
                  op.c = to - 1;
               }
            }
         } else {
            int start = op.b;
            if (start <= position) {
               if (opCmd == 1) {
                  position -= op.c;
               } else if (opCmd == 2) {
                  position += op.c;
               }
            } else if (cmd == 1) {
               op.b = start + 1;
            } else if (cmd == 2) {
               op.b = start - 1;
            }
         }
      }

      // A second pass drops the ops the first pass emptied (moves with from == to or a negative
      // target, and other ops with count 0 or less) and passes each to slot.j.
      for (int index = postponed.size() - 1; index >= 0; index--) {
         p2.a_2 op = (p2.a_2) postponed.get(index);
         if (op.a == 8) {
            if (op.c == op.b || op.c < 0) {
               postponed.remove(index);
               pool.j(op);
            }
         } else if (op.c <= 0) {
            postponed.remove(index);
            pool.j(op);
         }
      }

      return position;
   }

   public JSONObject saveSubscription(JSONObject userInfo) throws JSONException {
      // Stores the account summary under "subscription_summary". name falls back to the login
      // user, and expiry is "" when exp_date is JSON null. updated holds the current time in
      // milliseconds.
      JSONObject summary = new JSONObject().put("server", (String) this.baseUrl);
      String user = (String) this.extra;
      summary = summary.put("user", user).put("name", userInfo.optString("username", user))
              .put("expiry", userInfo.isNull("exp_date") ? "" : userInfo.optString("exp_date"))
              .put("updated", System.currentTimeMillis());
      PreferenceStore.putString((Context) this.context, "subscription_summary", summary.toString());
      return summary;
   }

   /**
    * Uri.Builder percent-encodes the username and password. When action is null it is left out,
    * which gives the account-info request that verifyAccount sends.
    */
   public String buildApiUrl(String action) {
      Uri.Builder builder = Uri.parse((String) this.baseUrl + "/player_api.php").buildUpon()
              .appendQueryParameter("username", (String) this.extra)
              .appendQueryParameter("password", (String) this.password);
      if (action != null) {
         builder.appendQueryParameter("action", action);
      }

      return builder.build().toString();
   }

   /**
    * The checks run in a fixed order: missing user_info, Expired, Banned or Disabled, auth not "1"
    * or "true", and finally any status other than Active. So an expired account reports expiry
    * even when auth would also fail. A missing status counts as Active. Only an account that
    * passes every check is saved through saveSubscription.
    */
   public void verifyAccount() {
      try {
         JSONObject response = new JSONObject(this.requestWithFallback(this.buildApiUrl(null)));
         JSONObject userInfo = response.optJSONObject("user_info");
         if (userInfo == null) {
            throw new ErrorCodeException("RESPONSE", "الخادم لم يرسل بيانات الاشتراك. تحقق من عنوان الخادم.");
         }
         String status = userInfo.optString("status", "Active");
         if ("Expired".equalsIgnoreCase(status)) {
            throw new ErrorCodeException("EXPIRED", "انتهت صلاحية الاشتراك. راجع مزود الاشتراك.");
         }
         if ("Banned".equalsIgnoreCase(status) || "Disabled".equalsIgnoreCase(status)) {
            throw new ErrorCodeException("DISABLED", "الاشتراك موقوف لدى المزود.");
         }
         if (!"1".equals(userInfo.optString("auth")) && !"true".equalsIgnoreCase(userInfo.optString("auth"))) {
            throw new ErrorCodeException("AUTH", "الخادم رفض اسم المستخدم أو كلمة المرور لهذا الاشتراك.");
         }
         if (!"Active".equalsIgnoreCase(status)) {
            throw new ErrorCodeException("INACTIVE", "الاشتراك غير نشط لدى المزود.");
         }
         this.saveSubscription(response.getJSONObject("user_info"));
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The name is the SHA-256 hex of server + "\n" + user, giving "catalog-<hex>.json" for live and
    * "catalog-<hex>-<mode>.json" for other modes; TextNormalizer.deleteSubscription deletes the
    * same names. A missing SHA-256 algorithm becomes an IllegalStateException.
    */
   public File cacheFile() {
      try {
         byte[] digest = MessageDigest.getInstance("SHA-256")
                 .digest(((String) this.baseUrl + "\n" + (String) this.extra).getBytes(StandardCharsets.UTF_8));
         StringBuilder hex = new StringBuilder();
         int length = digest.length;
         for (int i = 0; i < length; i++) {
            hex.append(String.format("%02x", Byte.valueOf(digest[i])));
         }
         return new File(((Context) this.context).getFilesDir(),
                 "catalog-" + hex + (((String) this.slot).equals("live") ? "" : "-" + (String) this.slot) + ".json");
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Returns null for a missing file and for any read or parse failure, so a damaged cache is
    * treated the same as no cache. The pseudo-categories are rebuilt by parseCatalog rather than
    * read from the file.
    */
   public Catalog readCachedCatalog() {
      try {
         File file = this.cacheFile();
         if (!file.exists()) {
            return null;
         }
         try (InputStream stream = new FileInputStream(file);
              ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            byte[] chunk = new byte[16384];
            int read;
            while ((read = stream.read(chunk)) != -1) {
               buffer.write(chunk, 0, read);
            }
            return parseCatalog(new JSONObject(buffer.toString("UTF-8")));
         }
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * The URI comes from preferredStreamUrl and is null only when that returns null. Every non-live
    * item gets the same fixed string tag; a live item gets the StreamState described below or no
    * tag at all.
    */
   public MediaItem buildMediaSource(Channel channel) {
      List emptyList = Collections.EMPTY_LIST;
      String url = this.preferredStreamUrl(channel);
      Object noTag = null;
      Uri uri;
      if (url == null) {
         uri = null;
      } else {
         uri = Uri.parse(url);
      }
      // Only a live channel without a direct URL, with the format left on "auto", gets an
      // StreamState. Under "auto" the primary URL ends in .ts, so the fallback carries the same
      // stream as .m3u8.
      Object liveTag = channel.type.equals("live") && channel.directUrl.isEmpty()
              && ((Context) this.context).getSharedPreferences("display", 0).getString("stream_format", "auto").equals("auto")
              ? new StreamState(this.streamUrl(channel, "m3u8")) : noTag;
      Object tag = !channel.type.equals("live") ? "shark-vod-prebuffer" : liveTag;
      return new MediaItem.Builder().setUri(uri).setTag(tag).build();
   }

   /**
    * Returns true when a postponed add or move lands on the given position after being mapped
    * through all later ops. For a move only the target c is checked; for an add each item from b
    * to b + c - 1 is checked.
    */
   public boolean containsPosition(int position) {
      ArrayList postponed = (ArrayList) this.extra;
      int size = postponed.size();

      for (int index = 0; index < size; index++) {
         p2.a_2 op = (p2.a_2) postponed.get(index);
         int cmd = op.a;
         if (cmd == 8) {
            if (this.mapPosition(op.c, index + 1) != position) {
               continue;
            }
            return true;
         }

         if (cmd == 1) {
            int start = op.b;
            int end = op.c + start;
            for (; start < end; start++) {
               if (this.mapPosition(start, index + 1) == position) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Each op goes to slot.j, and the list is then cleared so the same op objects are not handed
    * over twice.
    */
   public void recycleOps(ArrayList ops) {
      int size = ops.size();

      for (int i = 0; i < size; i++) {
         p2.a_2 op = (p2.a_2) ops.get(i);
         op.getClass();
         ((c0.s_2) this.slot).j(op);
      }

      ops.clear();
   }

   /**
    * Kind 1: the number of distinct event times, and n(index) gives each time in ascending order.
    */
   @Override
   public int F() {
      return ((long[]) this.baseUrl).length;
   }

   @Override
   public long n(int index) {
      return ((long[]) this.baseUrl)[index];
   }

   /**
    * Uses the name saved in the "session" preference only when that session has this client's
    * server and user. A mismatch, a blank name or an unreadable session gives the username.
    */
   public String displayName() {
      String user = (String) this.extra;
      try {
         JSONObject session = new JSONObject(PreferenceStore.getString((Context) this.context, "session"));
         if (((String) this.baseUrl).equals(session.optString("server")) && user.equals(session.optString("user"))) {
            String name = session.optString("name").trim();
            if (!name.isEmpty()) {
               return name;
            }
         }
      } catch (Exception e) {
      }
      return user;
   }

   public String requestWithFallback(String url) {
      try {
         String server = (String) this.baseUrl;
         if (!url.startsWith(server + "/")) {
            return httpGet(url);
         }
         Context context = (Context) this.context;
         ArrayList servers = new ArrayList<>();
         JSONArray hosts = RemoteConfig.loadCachedConfig(context).optJSONArray("hosts");

         // the configured hosts are only tried for a server that is known or bundled with the app
         boolean useHosts = false;
         if (hosts != null) {
            if (context.getSharedPreferences("panel_cache", 0).getStringSet("known_hosts", Collections.EMPTY_SET)
                    .contains(server)) {
               useHosts = true;
            } else {
               try {
                  // servers.json is read up to 65536 bytes and each entry is normalised before
                  // comparing. Any read or parse failure leaves the configured hosts unused.
                  JSONArray bundled = new JSONArray(new String(RemoteConfig.readBytesLimited(context.getAssets().open("servers.json"),
                          65536), StandardCharsets.UTF_8));
                  for (int i = 0; i < bundled.length(); i++) {
                     if (normalizeServer(bundled.getString(i)).equals(server)) {
                        useHosts = true;
                        break;
                     }
                  }
               } catch (Exception e) {
               }
            }
         }

         if (useHosts) {
            for (int i = 0; i < hosts.length(); i++) {
               try {
                  String host = normalizeServer(hosts.getString(i));
                  // Invalid host entries are skipped, and duplicates after normalisation are added
                  // once.
                  if (!servers.contains(host)) {
                     servers.add(host);
                  }
               } catch (Exception e) {
               }
            }
         } else {
            servers.add(server);
         }

         int size = servers.size();
         IOException failure = null;
         int index = 0;
         while (index < size) {
            String candidate = (String) servers.get(index);
            index++;
            try {
               return httpGet(candidate + url.substring(server.length()));
            } catch (ErrorCodeException error) {
               failure = error;
               String code = error.code;
               if (!code.equals("HTTP-408") && !code.equals("HTTP-429") && !code.startsWith("HTTP-5")) {
                  throw failure;
               }
            } catch (IOException error) {
               failure = error;
            }
         }
         if (failure != null) {
            throw failure;
         }
         // Reached only when the host list is empty.
         throw new IOException("No configured server");
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * First hands each postponed op to callback.a and passes them on through recycleOps. Then each
    * pending op goes to callback.a plus, by command, callback.d (1), callback.c (4) or callback.e
    * (8), before the pending list is passed on too. Both lists are empty afterwards.
    */
   public void dispatchUpdates() {
      p2.v_2 callback = (p2.v_2) this.password;
      ArrayList postponed = (ArrayList) this.extra;
      int size = postponed.size();

      for (int i = 0; i < size; i++) {
         callback.a((p2.a_2) postponed.get(i));
      }

      this.recycleOps(postponed);
      ArrayList pending = (ArrayList) this.baseUrl;
      size = pending.size();

      for (int i = 0; i < size; i++) {
         p2.a_2 op = (p2.a_2) pending.get(i);
         int cmd = op.a;
         if (cmd != 1) {
            if (cmd != 2) {
               if (cmd != 4) {
                  if (cmd == 8) {
                     callback.a(op);
                     callback.e(op.b, op.c);
                  }
               } else {
                  callback.a(op);
                  callback.c(op.b, op.c);
               }
            } else {
               callback.a(op);
               int start = op.b;
               int count = op.c;
               RecyclerView recyclerView = callback.a;
            }
         } else {
            callback.a(op);
            callback.d(op.b, op.c);
         }
      }

      this.recycleOps(pending);
   }

   /**
    * Accepts only remove (2) or update (4). Each item's position is transformed, and runs that
    * stay continuous are sent as one op through dispatchFirstPass. For a remove the step is 0,
    * because after each removal the next item sits at the same index; for example b=3 and c=2 with
    * nothing postponed transforms 3 twice and sends one op (2, 3, 2). For updates the offset grows
    * by each chunk's count. The original op goes to slot.j before the final chunk is sent.
    */
   public void dispatchOp(p2.a_2 op) {
      c0.s_2 pool = (c0.s_2) this.slot;
      int cmd = op.a;
      if (cmd == 1 || cmd == 8) {
         throw new IllegalArgumentException("should not dispatch add or move for pre layout");
      }
      int start = this.transformPosition(op.b, cmd);
      int offset = op.b;
      int opCmd = op.a;
      int step;
      if (opCmd != 2) {
         if (opCmd != 4) {
            throw new IllegalArgumentException("op should be remove or update." + op);
         }
         step = 1;
      } else {
         step = 0;
      }

      int count = 1;
      for (int i = 1; i < op.c; i++) {
         int position = this.transformPosition(step * i + op.b, op.a);
         int type = op.a;
         boolean continuous = type != 2 ? type == 4 && position == start + 1 : position == start;
         if (continuous) {
            count++;
         } else {
            p2.a_2 split = this.obtainUpdateOp(type, start, count);
            this.dispatchFirstPass(split, offset);
            pool.j(split);
            if (op.a == 4) {
               offset += count;
            }
            count = 1;
            start = position;
         }
      }

      pool.j(op);
      if (count > 0) {
         p2.a_2 split = this.obtainUpdateOp(op.a, start, count);
         this.dispatchFirstPass(split, offset);
         pool.j(split);
      }
   }

   /**
    * Makes two requests, categories then items; series use get_series and the other modes use
    * get_<mode>_streams. The results are combined into the object parseCatalog reads, and parsing
    * happens before the write, so bad JSON throws before the cache is touched. AtomicFile leaves
    * the old cache in place if the write fails; that IOException is swallowed and the fresh
    * catalog is still returned.
    */
   public Catalog fetchCatalog() throws JSONException {
      String categories = this.requestWithFallback(this.buildApiUrl("get_" + (String) this.slot + "_categories"));
      String channels = this.requestWithFallback(this.buildApiUrl(((String) this.slot).equals("series") ? "get_series" : "get_" + (String) this.slot + "_streams"));
      JSONObject object = new JSONObject().put("mode", (String) this.slot).put("categories", new JSONArray(categories)).put("channels", new JSONArray(channels));
      Catalog catalog = parseCatalog(object);
      AtomicFile file = new AtomicFile(this.cacheFile());
      FileOutputStream stream = null;

      try {
         stream = file.startWrite();
         stream.write(object.toString().getBytes(StandardCharsets.UTF_8));
         file.finishWrite(stream);
      } catch (IOException e) {
         if (stream != null) {
            file.failWrite(stream);
         }
      }

      return catalog;
   }

   /**
    * Kind 1: returns the index found by c0.o0_2.b in the event times, or -1 when that index is
    * past the last event.
    */
   @Override
   public int f(long timeUs) {
      long[] times = (long[]) this.baseUrl;
      int index = c0.o0_2.b(times, timeUs, false);
      return index < times.length ? index : -1;
   }

   /**
    * Series use get_series_info with series_id; other types use get_vod_info with vod_id. A
    * missing "info" object is read as empty. Each field tries its alternate key next, cover falls
    * back to the item's icon, and backdrop_path may be an array, in which case its first entry is
    * used; an empty backdrop becomes the cover.
    */
   public VodInfo loadDetails(Channel channel) throws JSONException {
      boolean series = channel.type.equals("series");
      JSONObject response = new JSONObject(this.requestWithFallback(Uri.parse(this.buildApiUrl(series ? "get_series_info" : "get_vod_info")).buildUpon()
              .appendQueryParameter(series ? "series_id" : "vod_id", channel.id).build().toString()));
      VodInfo info = new VodInfo();
      JSONObject details = response.optJSONObject("info");
      if (details == null) {
         details = new JSONObject();
      }

      info.plot = optNonEmpty(details, "plot", optNonEmpty(details, "description", ""));
      info.director = optNonEmpty(details, "director", "");
      info.cast = optNonEmpty(details, "cast", optNonEmpty(details, "actors", ""));
      info.genre = optNonEmpty(details, "genre", "");
      info.releaseDate = optNonEmpty(details, "releasedate", optNonEmpty(details, "releaseDate", ""));
      info.duration = optNonEmpty(details, "duration", optNonEmpty(details, "episode_run_time", ""));
      info.rating = optNonEmpty(details, "rating", "");
      info.cover = optNonEmpty(details, "movie_image", optNonEmpty(details, "cover", channel.icon));
      Object backdropValue = details.opt("backdrop_path");
      String backdrop;
      if (backdropValue instanceof JSONArray) {
         backdrop = ((JSONArray) backdropValue).optString(0, "");
      } else {
         backdrop = optNonEmpty(details, "backdrop_path", "");
      }

      info.backdrop = backdrop;
      if (backdrop.isEmpty()) {
         info.backdrop = info.cover;
      }

      info.trailer = optNonEmpty(details, "youtube_trailer", "");
      // Season keys that are not numbers, and values that are not arrays, are skipped. The TreeMap
      // orders seasons numerically.
      JSONObject episodes = response.optJSONObject("episodes");
      if (episodes != null) {
         Iterator<String> keys = episodes.keys();
         while (keys.hasNext()) {
            String key = keys.next();
            JSONArray array = episodes.optJSONArray(key);
            if (array == null) {
               continue;
            }
            int season;
            try {
               season = Integer.parseInt(key);
            } catch (NumberFormatException e) {
               continue;
            }

            ArrayList list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
               JSONObject episode = array.optJSONObject(i);
               // Episodes without an id are skipped. The default title numbers an episode by its
               // place in the array, counting skipped ones. The image is the episode's
               // movie_image, or else the show cover.
               if (episode != null && !optNonEmpty(episode, "id", "").isEmpty()) {
                  Channel item = new Channel(episode.getString("id"),
                          optNonEmpty(episode, "title", "الحلقة " + (i + 1)), channel.categoryId);
                  item.type = "series";
                  item.extension = optNonEmpty(episode, "container_extension", "mp4");
                  JSONObject episodeInfo = episode.optJSONObject("info");
                  String image = info.cover;
                  if (episodeInfo != null) {
                     image = optNonEmpty(episodeInfo, "movie_image", image);
                  }

                  item.icon = image;
                  if (episodeInfo != null) {
                     item.duration = optNonEmpty(episodeInfo, "duration", "");
                     item.rating = optNonEmpty(episodeInfo, "rating", "");
                  }
                  list.add(item);
               }
            }

            info.episodes.put(season, list);
         }
      }

      return info;
   }

   /**
    * Kind 1: collects (region, image id) pairs and per-region text builders for timeUs from the
    * root. Image ids with no Base64 data in imageMap are skipped, and the rest are decoded into
    * bitmap cues placed by their region. Text cues then get whitespace cleanup and region layout.
    */
   @Override
   public List z(long timeUs) {
      f2.c_2 root = (f2.c_2) this.slot;
      Map styleMap = (Map) this.extra;
      HashMap regionMap = (HashMap) this.password;
      HashMap imageMap = (HashMap) this.context;
      ArrayList imagePairs = new ArrayList<>();
      root.g(timeUs, root.h, imagePairs);
      TreeMap regionOutputs = new TreeMap<>();
      root.i(timeUs, false, root.h, regionOutputs);
      root.h(timeUs, styleMap, regionMap, root.h, regionOutputs);
      ArrayList cues = new ArrayList<>();

      int size = imagePairs.size();
      for (int index = 0; index < size; index++) {
         Pair pair = (Pair) imagePairs.get(index);
         String encoded = (String) imageMap.get(pair.second);
         if (encoded == null) {
            continue;
         }
         byte[] bytes = Base64.decode(encoded, 0);
         Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
         f2.g_2 region = (f2.g_2) regionMap.get(pair.first);
         region.getClass();
         cues.add(new b0.b_2(null, null, null, bitmap, region.c, 0, region.e, region.b, 0, Integer.MIN_VALUE,
                 -3.4028235E38F, region.f, region.g, false, -16777216, region.j, 0.0F, 0));
      }

      for (Map.Entry entry : (Set<Map.Entry>) regionOutputs.entrySet()) {
         f2.g_2 region = (f2.g_2) regionMap.get(entry.getKey());
         region.getClass();
         b0.a_2 cueBuilder = (b0.a_2) entry.getValue();
         CharSequence text = cueBuilder.a;
         text.getClass();
         SpannableStringBuilder builder = (SpannableStringBuilder) text;
         // Text covered by f2.a_2 spans is removed, not just the spans.
         for (f2.a_2 span : builder.getSpans(0, builder.length(), f2.a_2.class)) {
            builder.replace(builder.getSpanStart(span), builder.getSpanEnd(span), "");
         }

         // collapse runs of spaces into one
         for (int position = 0; position < builder.length(); position++) {
            if (builder.charAt(position) == ' ') {
               int next = position + 1;
               int end = next;
               while (end < builder.length() && builder.charAt(end) == ' ') {
                  end++;
               }
               int extraSpaces = end - next;
               if (extraSpaces > 0) {
                  builder.delete(position, position + extraSpaces);
               }
            }
         }
         // These passes remove a leading space, a space after a newline, a trailing space, a space
         // before a newline and a trailing newline. After the earlier collapse, "  a \n b " ends
         // as "a\nb".
         if (builder.length() > 0 && builder.charAt(0) == ' ') {
            builder.delete(0, 1);
         }
         for (int position = 0; position < builder.length() - 1; position++) {
            if (builder.charAt(position) == '\n') {
               int next = position + 1;
               if (builder.charAt(next) == ' ') {
                  builder.delete(next, position + 2);
               }
            }
         }
         if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
            builder.delete(builder.length() - 1, builder.length());
         }
         for (int position = 0; position < builder.length() - 1; position++) {
            if (builder.charAt(position) == ' ') {
               int next = position + 1;
               if (builder.charAt(next) == '\n') {
                  builder.delete(position, next);
               }
            }
         }
         if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.delete(builder.length() - 1, builder.length());
         }

         // Position, line, anchors, size and the other region layout values are copied into the
         // cue builder.
         cueBuilder.e = region.c;
         cueBuilder.f = region.d;
         cueBuilder.g = region.e;
         cueBuilder.h = region.b;
         cueBuilder.l = region.f;
         cueBuilder.k = region.i;
         cueBuilder.j = region.h;
         cueBuilder.p = region.j;
         cues.add(cueBuilder.a());
      }

      return cues;
   }

   /**
    * Kind-0 constructor. Trailing slashes are stripped, so joining with "/" gives a single slash.
    * Only the application context is kept, and the mode starts as "live".
    */
   public XtreamClient(Context context, String server, String username, String password) {
      this.kind = 0;
      this.slot = "live";
      this.context = context.getApplicationContext();
      this.baseUrl = server.replaceAll("/+$", "");
      this.extra = username;
      this.password = password;
   }

   /**
    * Kind-1 constructor. The root's event times go into a TreeSet, so they end sorted and without
    * duplicates, then into a long[] that F, n and f index directly.
    */
   public XtreamClient(f2.c_2 root, HashMap styleMap, HashMap regionMap, HashMap imageMap) {
      this.kind = 1;
      this.slot = root;
      this.password = regionMap;
      this.context = imageMap;
      this.extra = Collections.unmodifiableMap(styleMap);
      TreeSet times = new TreeSet<>();
      int index = 0;
      root.d(times, false);
      long[] eventTimes = new long[times.size()];
      Iterator iterator = times.iterator();
      while (iterator.hasNext()) {
         eventTimes[index] = (Long) iterator.next();
         index++;
      }

      this.baseUrl = eventTimes;
   }

   public XtreamClient(String authority, String providerPackage, String query, List certificates) {
      this.kind = 2;
      this.slot = authority;
      this.baseUrl = providerPackage;
      this.extra = query;
      // A null certificate list throws NullPointerException here, at construction.
      certificates.getClass();
      this.context = certificates;
      this.password = authority + "-" + providerPackage + "-" + query;
   }

   /**
    * Carries a position forward through the postponed ops from firstIndex on. A move sends its own
    * source to its target and otherwise shifts the position by one; a remove that covers the
    * position gives -1; an add starting at or before it shifts it by the count. For example, 5
    * after an add with b=2 and c=3 becomes 8, while 5 hit by a remove with b=4 and c=3 gives -1.
    */
   public int mapPosition(int position, int firstIndex) {
      ArrayList postponed = (ArrayList) this.extra;
      int size = postponed.size();

      for (int index = firstIndex; index < size; index++) {
         p2.a_2 op = (p2.a_2) postponed.get(index);
         int cmd = op.a;
         if (cmd == 8) {
            if (op.b == position) {
               position = op.c;
            } else {
               if (op.b < position) {
                  position--;
               }
               if (op.c <= position) {
                  position++;
               }
            }
         } else if (op.b <= position) {
            if (cmd == 2) {
               if (position < op.b + op.c) {
                  return -1;
               }
               position -= op.c;
            } else if (cmd == 1) {
               position += op.c;
            }
         }
      }

      return position;
   }

   @Override
   public String toString() {
      // Only kind 2 has its own text, with each certificate group listed as Base64 strings. Other
      // kinds use Object.toString.
      switch (this.kind) {
         case 2: {
            List certificates = (List) this.context;
            StringBuilder builder = new StringBuilder();
            builder.append("FontRequest {mProviderAuthority: " + (String) this.slot + ", mProviderPackage: "
                    + (String) this.baseUrl + ", mQuery: " + (String) this.extra + ", mCertificates:");
            for (int i = 0; i < certificates.size(); i++) {
               builder.append(" [");
               List set = (List) certificates.get(i);
               for (int j = 0; j < set.size(); j++) {
                  builder.append(" \"");
                  builder.append(Base64.encodeToString((byte[]) set.get(j), 0));
                  builder.append("\"");
               }
               builder.append(" ]");
            }
            return builder.append("}mCertificatesArray: 0").toString();
         }
         default:
            return super.toString();
      }
   }

   /**
    * A stream_format of "m3u8" selects m3u8; anything else, including the default "auto", selects
    * ts. The choice only affects live items.
    */
   public String preferredStreamUrl(Channel channel) {
      return this.streamUrl(channel,
              !"m3u8".equals(((Context) this.context).getSharedPreferences("display", 0).getString("stream_format", "auto"))
              ? "ts" : "m3u8");
   }

   public String streamUrl(Channel channel, String liveExtension) {
      if (!channel.directUrl.isEmpty()) {
         return channel.directUrl;
      }
      return (String) this.baseUrl + "/" + (channel.type.equals("vod") ? "movie" : channel.type)
              + "/" + Uri.encode((String) this.extra) + "/" + Uri.encode((String) this.password) + "/"
              + Uri.encode(channel.id) + "." + (!channel.type.equals("live") ? channel.extension : liveExtension);
   }

   /**
    * The op always goes to callback.a first. An update then calls callback.c with the given offset
    * and count; anything other than a remove or an update throws.
    */
   public void dispatchFirstPass(p2.a_2 op, int offset) {
      p2.v_2 callback = (p2.v_2) this.password;
      callback.a(op);
      int cmd = op.a;
      if (cmd != 2) {
         if (cmd != 4) {
            throw new IllegalArgumentException("only remove and update ops can be dispatched in first pass");
         }
         callback.c(offset, op.c);
         return;
      }
      int count = op.c;
      RecyclerView recyclerView = callback.a;
   }
}
