// Shared HTTP plumbing for the stand-in servers (com.sun.net.httpserver): request logging and faults,
// query/path decoding, byte bodies with Range and HEAD, JSON bodies. Not a stand-in itself.
package stubservers;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

final class Http {
    private Http() {
    }

    /** The attribute under which {@link #logged} leaves the request's log entry. */
    static final String ENTRY = "stubservers.entry";

    /**
     * Daemon threads keep the pool from holding the JVM open after the servers stop; every thread
     * in one pool carries the same name.
     */
    static ExecutorService executor(String name) {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    /** A request handler that may throw anything. */
    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    /** Logs every request of {@code server}, answers injected faults, and turns exceptions into 500. */
    static HttpHandler logged(String server, RequestLog log, Handler handler) {
        return ex -> {
            String path = ex.getRequestURI().getPath();
            RequestLog.Entry entry = log.add(server, ex.getRequestMethod(), path == null ? "" : path,
                    query(ex.getRequestURI().getRawQuery()));
            // Set before the handler runs, so finish and FilesServer.slow can record the status
            // they send.
            ex.setAttribute(ENTRY, entry);
            try {
                // A nonzero fault is used as the status code, sent with an empty body, and the
                // handler is skipped.
                int fault = log.takeFault(server, entry.path);
                if (fault != 0) {
                    send(ex, fault, "text/plain", new byte[0]);
                } else {
                    handler.handle(ex);
                }
            } catch (Throwable error) {
                // Status 0 means no headers have gone out yet; once finish has sent them, a 500
                // can no longer be sent, so the error is dropped.
                if (entry.status == 0) {
                    try {
                        send(ex, 500, "text/plain", String.valueOf(error).getBytes(StandardCharsets.UTF_8));
                    } catch (IOException ignored) {
                        // the client went away
                    }
                }
            } finally {
                // Runs on every path, so a handler that forgets to close still ends the exchange.
                ex.close();
            }
        };
    }

    /** Form-decodes a raw query string; later keys win. */
    static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        // A null or empty query gives an empty map.
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            // Both sides are form-decoded, so "+" becomes a space; "a=1&a=2&b" gives {a=2, b=""}.
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Splits the raw path at "/" and percent-decodes each segment, so an encoded "/" stays inside its segment. */
    static List<String> segments(HttpExchange ex) {
        List<String> out = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            // URLDecoder turns "+" into a space, so it is escaped first to keep a literal plus in
            // the path; "/images/a%2Fb.png" gives ["images", "a/b.png"], and empty segments from
            // leading or doubled slashes are dropped.
            if (!s.isEmpty()) out.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** http://host[:port] the client used, from the Host header. */
    static String origin(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        // Without a Host header, falls back to the loopback address and the port the request
        // arrived on.
        if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        return (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + host;
    }

    static void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends {@code body}. A 200 answer honours a single "Range: bytes=a-b" (206 / 416) and advertises
     * Accept-Ranges; HEAD gets the headers and Content-Length without the body.
     */
    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        Headers h = ex.getResponseHeaders();
        if (type != null) h.set("Content-Type", type);
        // The end is inclusive; an empty body gives end -1 and length 0.
        long start = 0, end = body.length - 1L;
        int code = status;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (status == 200) {
            h.set("Accept-Ranges", "bytes");
            // A multi-range request is not parsed, so it gets the full 200 body.
            if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
                String spec = range.substring(6).trim();
                int dash = spec.indexOf('-');
                try {
                    if (dash == 0) {
                        // A suffix range: "bytes=-100" on a 1000-byte body gives start 900, end
                        // 999.
                        long suffix = Long.parseLong(spec.substring(1));
                        start = Math.max(0, body.length - suffix);
                    } else {
                        start = Long.parseLong(spec.substring(0, dash));
                        // An open end ("bytes=500-") keeps the last byte; "bytes=0-5000" on 1000
                        // bytes is clamped to 0-999.
                        if (dash < spec.length() - 1) end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                    }
                    // A start at or past the end, or after the end, is unsatisfiable;
                    // "bytes=1000-" on 1000 bytes gives 416.
                    if (start >= body.length || start > end) {
                        h.set("Content-Range", "bytes */" + body.length);
                        finish(ex, 416, new byte[0], 0, 0);
                        return;
                    }
                    code = 206;
                    h.set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
                } catch (NumberFormatException ignored) {
                    // A malformed number falls back to the whole body as a plain 200, resetting a
                    // start that may already have been parsed.
                    start = 0;
                    end = body.length - 1L;
                }
            }
        }
        finish(ex, code, body, (int) start, (int) (end - start + 1));
    }

    private static void finish(HttpExchange ex, int code, byte[] body, int off, int len) throws IOException {
        RequestLog.Entry entry = (RequestLog.Entry) ex.getAttribute(ENTRY);
        if (entry != null) entry.status = code;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(len));
            // For HEAD, -1 means no body, so Content-Length is set by hand to report the size that
            // a GET would send.
            ex.sendResponseHeaders(code, -1);
            return;
        }
        // An argument of 0 would mean a chunked body of unknown length, so an empty body is sent
        // as -1 (no body).
        ex.sendResponseHeaders(code, len == 0 ? -1 : len);
        if (len > 0) {
            OutputStream out = ex.getResponseBody();
            // written in pieces so that a client that stops reading is noticed early
            for (int p = off; p < off + len; p += 65536) out.write(body, p, Math.min(65536, off + len - p));
            out.close();
        }
    }

    static JSONObject readJson(Path file) throws IOException {
        try {
            return new JSONObject(Files.readString(file, StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            // The file name is added so a broken data file is named in the error.
            throw new IOException(file + ": " + e.getMessage(), e);
        }
    }
}
