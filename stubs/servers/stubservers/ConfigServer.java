// Stand-in for the maker's remote-config server, https://config.example/device/config (RemoteConfig.fetchConfig).
// GET only; "Authorization: Bearer <token>" must carry src/main/assets/device-read-key.txt (trimmed), else 401.
// Answers the signed envelope the app verifies: {"payload": base64(config JSON, UTF-8), "signature":
// base64(SHA256withRSA over exactly those bytes)}, signed with stubs/servers/keys/config-private.der (PKCS#8 DER,
// the twin of the app's assets/config-public.der). The config (schema, revision, hosts, announcements,
// supportWhatsapp) comes from stubs/servers/data/config.json; "{panel}" in it becomes the panel's base URL.
package stubservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigServer {

    /** How the next envelopes are spoiled, for tests of the app's verifier. */
    public enum Tamper {
        /** a correct envelope */
        NONE,
        /** one bit of the signature flipped */
        SIGNATURE,
        /** payload changed after signing (revision + 1) */
        PAYLOAD
    }

    private final Path configFile, privateKeyFile, tokenFile;
    private final Supplier<String> panelUrl;
    private JSONObject config;
    private Tamper tamper = Tamper.NONE;
    private PrivateKey signingKey;

    ConfigServer(Path configFile, Path privateKeyFile, Path tokenFile, Supplier<String> panelUrl) throws IOException {
        this.configFile = configFile;
        this.privateKeyFile = privateKeyFile;
        this.tokenFile = tokenFile;
        this.panelUrl = panelUrl;
        reload();
    }

    /** Re-reads config.json and forgets setConfig, tamper and signWith. */
    public synchronized void reload() throws IOException {
        config = Http.readJson(configFile);
        tamper = Tamper.NONE;
        signingKey = null;
    }

    /** The config as it will be sent: placeholders filled in, the data file's "about" note left out. */
    public synchronized JSONObject config() throws JSONException {
        JSONObject sent = new JSONObject(config.toString().replace("{panel}", panelUrl.get()));
        sent.remove("about");
        return sent;
    }

    /** Serve this config from now on ("{panel}" is still filled in). */
    public synchronized void setConfig(JSONObject newConfig) throws JSONException {
        config = new JSONObject(newConfig.toString());
    }

    /** Raises the revision by one and returns it. */
    public synchronized long bumpRevision() throws JSONException {
        long revision = config.optLong("revision") + 1;
        config.put("revision", revision);
        return revision;
    }

    public synchronized void tamper(Tamper how) {
        tamper = how;
    }

    /** Sign with another key (e.g. a fresh one the app does not know); null returns to the project key. */
    public synchronized void signWith(PrivateKey key) {
        signingKey = key;
    }

    /** The token the server expects, as the app sends it. */
    public String token() throws IOException {
        return new String(Files.readAllBytes(tokenFile), StandardCharsets.UTF_8).trim();
    }

    /** The envelope a correct answer carries now. */
    public synchronized JSONObject envelope() throws Exception {
        byte[] payload = config().toString().getBytes(StandardCharsets.UTF_8);
        PrivateKey key = signingKey;
        if (key == null) {
            key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(privateKeyFile)));
        }
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key);
        signer.update(payload);
        byte[] signature = signer.sign();
        if (tamper == Tamper.SIGNATURE) signature[signature.length / 2] ^= 0x01;
        if (tamper == Tamper.PAYLOAD) {
            JSONObject changed = config();
            payload = changed.put("revision", changed.optLong("revision") + 1).toString().getBytes(StandardCharsets.UTF_8);
        }
        Base64.Encoder b64 = Base64.getEncoder();
        return new JSONObject().put("payload", b64.encodeToString(payload)).put("signature", b64.encodeToString(signature));
    }

    void handle(HttpExchange ex) throws Exception {
        if (!ex.getRequestURI().getPath().equals("/device/config")) {
            Http.text(ex, 404, "not found");
        } else if (!"GET".equals(ex.getRequestMethod())) {
            Http.text(ex, 405, "method not allowed");
        } else if (!("Bearer " + token()).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            Http.text(ex, 401, "unauthorized");
        } else {
            Http.json(ex, envelope());
        }
    }
}
