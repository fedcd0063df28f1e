package data;

import android.content.Context;

import app.ui.RemoteConfig;

import java.net.URI;

/**
 * The login screen's website link and the support-number refresh.
 *
 * The link is the optional "website" entry of the verified config (beside the checked fields
 * schema, revision, hosts, announcements and supportWhatsapp); without one it is "" and the login
 * screen hides the button.
 */
public final class UrlStore {

    private UrlStore() {}

    /** An http(s) address with a host from the verified cached config, or "". */
    public static String getUrl(Context context) {
        String url = RemoteConfig.loadCachedConfig(context).optString("website", "").trim();
        try {
            URI uri = new URI(url);
            if (("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null) {
                return url;
            }
        } catch (Exception e) {
            // not a usable address
        }
        return "";
    }

    /**
     * Fetches and stores the signed config now, which also stores its support number
     * (support_contact/whatsapp). Throws when the fetch or the verification fails.
     */
    public static void check(Context context) throws Exception {
        RemoteConfig.fetchConfig(context);
    }
}
