// Routes the app's fixed https hosts (config.example, updates.example, files.example, artwork-cdn.example) to
// the stand-ins on 127.0.0.1 from outside the app's code: one local HTTPS server (self-signed certificate naming
// those hosts) and a CONNECT proxy in front of it. installRouting() sets a JVM-wide ProxySelector that sends only
// those hosts to the proxy, and a default SSLSocketFactory that trusts that one certificate besides the JDK's
// usual roots. The URLs, the Host header and hostname verification stay as the app wrote them. Not a stand-in.
package stubservers;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Starts a loopback HTTPS server that hands each request to the handler registered for its Host
 * header (port stripped, lower-cased, 421 when none matches), and a daemon thread accepting on a
 * CONNECT proxy that tunnels only port 443 of the HOSTS names to that server. install() saves the
 * JVM's default ProxySelector and HttpsURLConnection socket factory and replaces them with ones
 * that lead to the proxy and also trust the shared self-signed certificate. uninstall() restores
 * each only if it is still the one installed. stop() uninstalls, closes the proxy and open tunnel
 * sockets, then stops the server.
 */
final class Routing {
    static final List<String> HOSTS = List.of("config.example", "updates.example", "files.example", "artwork-cdn.example");
    private static SelfSignedCert sharedCert;

    final SelfSignedCert cert;
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final HttpsServer tls;
    private final ServerSocket proxy;
    private final SSLSocketFactory clientFactory;
    private final ExecutorService executor;
    private final Set<Socket> tunnels = ConcurrentHashMap.newKeySet();
    private ProxySelector installed, previousSelector;
    private SSLSocketFactory previousFactory;

    Routing(Map<String, HttpHandler> sites, ExecutorService executor, int proxyPort) throws Exception {
        this.executor = executor;
        cert = certificate();
        // Default providers throughout: under Robolectric Conscrypt comes first and SunJSSE cannot initialise.
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(new KeyManager[]{new OwnKey(cert)}, null, null);
        tls = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        tls.createContext("/", ex -> {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            HttpHandler site = sites.get(host.toLowerCase(Locale.ROOT));
            if (site != null) {
                site.handle(ex);
            } else {
                ex.sendResponseHeaders(421, -1);
                ex.close();
            }
        });
        tls.setExecutor(executor);
        tls.start();

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", cert.certificate);
        TrustManagerFactory own = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        own.init(trusted);
        TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        system.init((KeyStore) null);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, new TrustManager[]{new EitherTrust(
                (X509ExtendedTrustManager) own.getTrustManagers()[0],
                (X509ExtendedTrustManager) system.getTrustManagers()[0], cert.certificate)}, null);
        clientFactory = clientContext.getSocketFactory();

        proxy = new ServerSocket(proxyPort, 50, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "stub-servers-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** One key and certificate per class loader: RSA key generation is the slow part of starting. */
    private static synchronized SelfSignedCert certificate() throws Exception {
        if (sharedCert == null) sharedCert = new SelfSignedCert(HOSTS);
        return sharedCert;
    }

    int proxyPort() {
        return proxy.getLocalPort();
    }

    int tlsPort() {
        return tls.getAddress().getPort();
    }

    synchronized void install() {
        if (installed != null) return;
        previousSelector = ProxySelector.getDefault();
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        installed = new Selector(previousSelector, new InetSocketAddress(loopback, proxyPort()));
        ProxySelector.setDefault(installed);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientFactory);
    }

    synchronized void uninstall() {
        if (installed == null) return;
        if (ProxySelector.getDefault() == installed) ProxySelector.setDefault(previousSelector);
        if (HttpsURLConnection.getDefaultSSLSocketFactory() == clientFactory) {
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        }
        installed = null;
    }

    void stop() {
        uninstall();
        try {
            proxy.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Socket s : tunnels) closeQuietly(s);
        tls.stop(0);
    }

    /** Sends https requests for the fixed hosts to the proxy; everything else goes where it went before. */
    private static final class Selector extends ProxySelector {
        private final ProxySelector previous;
        private final Proxy proxy;

        Selector(ProxySelector previous, InetSocketAddress address) {
            this.previous = previous;
            this.proxy = new Proxy(Proxy.Type.HTTP, address);
        }

        private static boolean routed(URI uri) {
            return uri.getHost() != null && "https".equalsIgnoreCase(uri.getScheme())
                    && HOSTS.contains(uri.getHost().toLowerCase(Locale.ROOT));
        }

        @Override public List<Proxy> select(URI uri) {
            if (routed(uri)) return List.of(proxy);
            return previous != null ? previous.select(uri) : List.of(Proxy.NO_PROXY);
        }

        /**
         * A failed connection to a routed host is dropped here rather than reported to the
         * previous selector.
         */
        @Override public void connectFailed(URI uri, SocketAddress address, IOException error) {
            if (!routed(uri) && previous != null) previous.connectFailed(uri, address, error);
        }
    }

    /** The server's one identity: the self-signed key and certificate. */
    private static final class OwnKey extends X509ExtendedKeyManager {
        private final SelfSignedCert cert;

        OwnKey(SelfSignedCert cert) {
            this.cert = cert;
        }

        /**
         * Gives the same alias whatever key type or issuers are asked for, where a
         * key-store-backed manager returns null when no key matches; getCertificateChain and
         * getPrivateKey likewise ignore the alias.
         */
        @Override public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return "stub";
        }

        @Override public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
            return "stub";
        }

        @Override public String[] getServerAliases(String keyType, Principal[] issuers) {
            return new String[]{"stub"};
        }

        @Override public X509Certificate[] getCertificateChain(String alias) {
            return new X509Certificate[]{cert.certificate};
        }

        @Override public PrivateKey getPrivateKey(String alias) {
            return cert.keys.getPrivate();
        }

        /**
         * Null means no client alias, so this server side never presents a client certificate.
         */
        @Override public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        @Override public String[] getClientAliases(String keyType, Principal[] issuers) {
            return null;
        }
    }

    /** Our certificate is checked against itself; any other chain against the JDK's roots. */
    private static final class EitherTrust extends X509ExtendedTrustManager {
        private final X509ExtendedTrustManager own, system;
        private final X509Certificate ours;

        EitherTrust(X509ExtendedTrustManager own, X509ExtendedTrustManager system, X509Certificate ours) {
            this.own = own;
            this.system = system;
            this.ours = ours;
        }

        private X509ExtendedTrustManager pick(X509Certificate[] chain) {
            return chain != null && chain.length > 0 && chain[0].equals(ours) ? own : system;
        }

        @Override public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
                throws CertificateException {
            pick(chain).checkServerTrusted(chain, authType, socket);
        }

        @Override public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
                throws CertificateException {
            pick(chain).checkServerTrusted(chain, authType, engine);
        }

        @Override public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            pick(chain).checkServerTrusted(chain, authType);
        }

        /**
         * Client chains are checked only against the JDK's roots; the own certificate is never
         * accepted for a client.
         */
        @Override public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
                throws CertificateException {
            system.checkClientTrusted(chain, authType, socket);
        }

        @Override public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
                throws CertificateException {
            system.checkClientTrusted(chain, authType, engine);
        }

        @Override public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            system.checkClientTrusted(chain, authType);
        }

        /**
         * Unlike the system manager alone, the list of accepted issuers also holds the self-signed
         * certificate, appended after the JDK's roots.
         */
        @Override public X509Certificate[] getAcceptedIssuers() {
            X509Certificate[] roots = system.getAcceptedIssuers();
            X509Certificate[] all = java.util.Arrays.copyOf(roots, roots.length + 1);
            all[roots.length] = ours;
            return all;
        }
    }

    // ---- the CONNECT proxy ----

    private void acceptLoop() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException e) {
                if (proxy.isClosed()) return;
            }
        }
    }

    /** "CONNECT host:443" for one of the fixed hosts opens a byte tunnel to the local HTTPS server. */
    private void tunnel(Socket client) {
        tunnels.add(client);
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            String[] request = readHead(in).split("\r\n", 2)[0].split(" ");
            String target = request.length > 1 ? request[1].toLowerCase(Locale.ROOT) : "";
            int colon = target.lastIndexOf(':');
            if (!request[0].equals("CONNECT") || colon < 0) {
                out.write("HTTP/1.1 405 Only CONNECT\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            if (!HOSTS.contains(target.substring(0, colon)) || !target.substring(colon + 1).equals("443")) {
                out.write("HTTP/1.1 403 Not a stand-in host\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket upstream = new Socket(loopback, tlsPort())) {
                tunnels.add(upstream);
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                executor.execute(() -> pipe(in, upstream));
                pipe(upstream.getInputStream(), c);
            } finally {
                tunnels.removeIf(Socket::isClosed);
            }
        } catch (IOException ignored) {
            // a side went away
        } finally {
            tunnels.remove(client);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int b;
        while (head.length() < 8192 && (b = in.read()) != -1) {
            head.append((char) b);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) break;
        }
        return head.toString();
    }

    /** Copies until end of stream, then half-closes the other side. */
    private static void pipe(InputStream from, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[32768];
            int n;
            while ((n = from.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
