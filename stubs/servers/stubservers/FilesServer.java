// Stand-in for the maker's file host, https://files.example: serves the update APK at the path its apkUrl names
// (by default /releases/app.apk, put here by UpdateServer) and is the speed-test target: SpeedTester sends
// HEAD and then repeated GET https://files.example/releases/app.apk?speed=<nanoTime> (query ignored), wanting 200.
// GET and HEAD only; Range works; nothing is cached (Cache-Control: no-store). throttle(rate) makes it a slow link.
package stubservers;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FilesServer {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Serve {@code bytes} at {@code path} (e.g. "/releases/app.apk"). */
    public void put(String path, byte[] bytes) {
        files.put(path, bytes.clone());
    }

    /** Stop serving {@code path} (404 from then on). */
    public void remove(String path) {
        files.remove(path);
    }

    private volatile int bytesPerSecond;

    /** A slow link: GET bodies go out at about {@code bytesPerSecond} (0, the default: as fast as possible). */
    public void throttle(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    public byte[] get(String path) {
        byte[] b = files.get(path);
        return b == null ? null : b.clone();
    }

    void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        byte[] body = files.get(path);
        if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
            Http.text(ex, 405, "method not allowed");
        } else if (body == null) {
            Http.text(ex, 404, "not found");
        } else {
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            int rate = bytesPerSecond;
            if (rate > 0 && "GET".equals(ex.getRequestMethod())) {
                slow(ex, body, rate);
                return;
            }
            Http.send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : "application/octet-stream", body);
        }
    }

    /** The whole body (200, no Range), a tenth of a second's worth every 100 ms. */
    private static void slow(HttpExchange ex, byte[] body, int rate) throws Exception {
        RequestLog.Entry entry = (RequestLog.Entry) ex.getAttribute(Http.ENTRY);
        if (entry != null) entry.status = 200;
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        try (java.io.OutputStream out = ex.getResponseBody()) {
            int slice = Math.max(1, rate / 10);
            for (int p = 0; p < body.length; p += slice) {
                out.write(body, p, Math.min(slice, body.length - p));
                out.flush();
                Thread.sleep(100);
            }
        }
    }
}
