// Stand-in for the store's app details page (https://play.google.com/store/apps/details?id=...),
// which the app's update check loads and build/hosts leads to a loopback address: an HTTPS server on
// port 443 of the address the name resolves to, over TLS with the key that javax.net.ssl.keyStore
// names (build/android.sh makes it). The page of the requested app shows the version of the
// stand-in's setting `version` in its "Current Version" block; a request without an id gets 404.
package standin.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StorePageServer {

    public static final String HOST = "play.google.com";

    /** The version the store lists: -Dstore.version, else 1.0 (the manifest's versionName). */
    public volatile String version = System.getProperty("store.version", "1.0");
    private final HttpsServer https;

    public StorePageServer() throws Exception {
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        https.createContext("/store/apps/details", this::details);
    }

    public void start() {
        https.start();
    }

    public void stop() {
        https.stop(0);
    }

    private void details(HttpExchange exchange) throws IOException {
        String id = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("id=")) id = URLDecoder.decode(pair.substring(3), UTF_8);
        }
        int status = id.isEmpty() ? 404 : 200;
        String page = id.isEmpty() ? "<html><body>Not Found</body></html>"
                : "<html><head><title>" + id + "</title></head><body><h1>" + id + "</h1><div>"
                + "<div>Current Version</div><span class=\"htlgb\"><div><span class=\"htlgb\">"
                + version + "</span></div></span></div></body></html>";
        byte[] body = page.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
