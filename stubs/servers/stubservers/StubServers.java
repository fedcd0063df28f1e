// Entry point of the stand-ins for the app's outside servers, all on 127.0.0.1:
//   panel     PanelServer      the user's Xtream panel            http://127.0.0.1:PORT (typed as the server)
//   config    ConfigServer     https://config.example/device/config (signed remote config)
//   update    UpdateServer     https://updates.example/wp-content/uploads/app-release.json
//   files     FilesServer      https://files.example/releases/app.apk (update APK, speed-test file)
//   artwork   ArtworkCdnServer https://artwork-cdn.example/images/…
// Data: stubs/servers/data/{panel,config,update}.json. installRouting() sends the fixed https hosts to them (see
// Routing). Tests: try (StubServers s = StubServers.start().installRouting()) { … s.panelUrl() … s.log.count(…) }.
// Start command: java -cp <test classpath> stubservers.StubServers [--panel-port N] [--proxy-port N] [--cert FILE]
package stubservers;

import com.sun.net.httpserver.HttpHandler;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class StubServers implements AutoCloseable {
    /** Every request any stand-in received, and the faults to inject. */
    public final RequestLog log = new RequestLog();
    public final PanelServer panel;
    public final ConfigServer config;
    public final UpdateServer update;
    public final FilesServer files;
    public final ArtworkCdnServer artwork;
    /** The project directory the data, key and token are read from. */
    public final Path root;
    private final ExecutorService executor = Http.executor("stub-servers");
    private final Routing routing;

    private StubServers(Path root, int panelPort, int proxyPort) throws Exception {
        this.root = root;
        Path data = root.resolve("stubs/servers/data");
        panel = new PanelServer(data.resolve("panel.json"), log, executor, panelPort);
        config = new ConfigServer(data.resolve("config.json"), root.resolve("stubs/servers/keys/config-private.der"),
                root.resolve("src/main/assets/device-read-key.txt"), panel::baseUrl);
        files = new FilesServer();
        update = new UpdateServer(data.resolve("update.json"), root, files);
        artwork = new ArtworkCdnServer(panel);
        Map<String, HttpHandler> sites = Map.of(
                "config.example", Http.logged("config.example", log, config::handle),
                "updates.example", Http.logged("updates.example", log, update::handle),
                "files.example", Http.logged("files.example", log, files::handle),
                "artwork-cdn.example", Http.logged("artwork-cdn.example", log, artwork::handle));
        routing = new Routing(sites, executor, proxyPort);
    }

    /** Starts every stand-in on free ports, reading the project found by {@link #findRoot()}. */
    public static StubServers start() throws Exception {
        return new StubServers(findRoot(), 0, 0);
    }

    public static StubServers start(Path projectRoot) throws Exception {
        return new StubServers(projectRoot, 0, 0);
    }

    /** System property "stubservers.root", else the first directory up from user.dir holding stubs/servers/data. */
    public static Path findRoot() {
        String configured = System.getProperty("stubservers.root");
        if (configured != null) return Paths.get(configured).toAbsolutePath();
        for (Path p = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); p != null; p = p.getParent()) {
            if (Files.isRegularFile(p.resolve("stubs/servers/data/panel.json"))) return p;
        }
        throw new IllegalStateException("no stubs/servers/data/panel.json above " + System.getProperty("user.dir"));
    }

    /** The server the user types at login: http://127.0.0.1:PORT. */
    public String panelUrl() {
        return panel.baseUrl();
    }

    public int panelPort() {
        return panel.port();
    }

    /** The CONNECT proxy that leads to the fixed https hosts. */
    public int proxyPort() {
        return routing.proxyPort();
    }

    /** The HTTPS server behind the proxy (virtual hosts by Host header). */
    public int tlsPort() {
        return routing.tlsPort();
    }

    /** The self-signed certificate of the fixed hosts, PEM (e.g. for curl --cacert). */
    public String certificatePem() throws Exception {
        return routing.cert.pem();
    }

    /**
     * Routes https://config.example, updates.example, files.example and artwork-cdn.example of this JVM to the
     * stand-ins (JVM-wide ProxySelector and default SSLSocketFactory; java.net and javax.net.ssl are not
     * sandboxed by Robolectric, so this holds inside tests too). Undone by {@link #uninstallRouting()}/close().
     */
    public StubServers installRouting() {
        routing.install();
        return this;
    }

    public void uninstallRouting() {
        routing.uninstall();
    }

    @Override public void close() {
        routing.stop();
        panel.stop();
        executor.shutdownNow();
    }

    /** The start command: runs the stand-ins until killed and prints where they are. */
    public static void main(String[] args) throws Exception {
        int panelPort = 0, proxyPort = 0;
        Path cert = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--panel-port": panelPort = Integer.parseInt(args[i + 1]); break;
                case "--proxy-port": proxyPort = Integer.parseInt(args[i + 1]); break;
                case "--cert": cert = Paths.get(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StubServers servers = new StubServers(findRoot(), panelPort, proxyPort);
        if (cert != null) Files.write(cert, servers.certificatePem().getBytes(StandardCharsets.US_ASCII));
        System.out.println("panel " + servers.panelUrl());
        System.out.println("proxy 127.0.0.1:" + servers.proxyPort() + " (CONNECT " + String.join(", ", Routing.HOSTS)
                + (cert == null ? ")" : "; certificate in " + cert + ")"));
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(servers::close));
        Thread.currentThread().join();
    }
}
