// Stand-in for the servers that the app reads and that can't be had here: the IP look-up service, the
// config host and the stream site. HTTP on port 80 and HTTPS on port 443 of this machine serve the files
// of one folder; /json/ answers the caller's country code, looked up by address in that folder's
// countries.txt. The host names point here through stubs/hosts; the build makes the certificate.
// Start: java stubs/standin/StandInServer.java stubs/www
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final char[] PASSWORD = "stand-in".toCharArray();
    public final HttpServer http;
    public final HttpsServer https;

    public static void main(String[] args) throws Exception {
        new StandInServer(new File(args[0]));
    }

    public StandInServer(final File dir) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("stubs/stand-in.jks"), PASSWORD);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress(80), 0);
        https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", exchange -> serve(dir, exchange));
            server.start();
        }
    }

    private static void serve(File dir, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/json/")) {
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            String json = "{}";
            for (String line : Files.readAllLines(new File(dir, "countries.txt").toPath())) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 2 && fields[0].equals(address)) {
                    json = "{\"countryCode\":\"" + fields[1] + "\"}";
                }
            }
            body = json.getBytes(StandardCharsets.UTF_8);
        } else if (new File(dir, path).isFile()) {
            body = Files.readAllBytes(new File(dir, path).toPath());
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }
}
