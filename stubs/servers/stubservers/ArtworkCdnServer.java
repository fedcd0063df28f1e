// Stand-in for the artwork CDN, https://artwork-cdn.example/images/NAME (ImageLoader also tries the same path on
// the panel first): serves the PNGs the panel data lists under "images", drawn by Png; 404 for other names.
package stubservers;

import com.sun.net.httpserver.HttpExchange;

public final class ArtworkCdnServer {
    private final PanelServer panel;

    ArtworkCdnServer(PanelServer panel) {
        this.panel = panel;
    }

    void handle(HttpExchange ex) throws Exception {
        java.util.List<String> seg = Http.segments(ex);
        byte[] png = seg.size() == 2 && seg.get(0).equals("images") ? panel.image(seg.get(1)) : null;
        if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
            Http.text(ex, 405, "method not allowed");
        } else if (png == null) {
            Http.text(ex, 404, "not found");
        } else {
            ex.getResponseHeaders().set("Cache-Control", "public, max-age=86400");
            Http.send(ex, 200, "image/png", png);
        }
    }
}
