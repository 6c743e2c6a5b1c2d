/*
 * Stands in for the more-apps catalog server (api.example/getjson.php), which cannot be had here.
 * Serves, on 127.0.0.1 only, /getjson.php (any query) as {"status":"1","data":[apps]} with the apps
 * read from a data file (catalog.json: name, package and an icon file name per app), and /icons/<file>
 * from the icons folder beside it; each icon_link becomes http://127.0.0.1:<port>/icons/<file>.
 * Run: java -cp target/classes catalog.CatalogServer [port, default 8080], from the project folder,
 * then start the app with -Dcatalog.url=<the URL it prints>.
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CatalogServer {
    private final HttpServer server;

    private CatalogServer(HttpServer server) {
        this.server = server;
    }

    /** Port 0 takes any free port. */
    public static CatalogServer start(int port, File dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CatalogServer catalog = new CatalogServer(server);
        server.createContext("/getjson.php", exchange -> {
            String apps = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)
                    .replaceAll("\"icon_link\"\\s*:\\s*\"([^\"/]+)\"", "\"icon_link\": \"" + catalog.base() + "/icons/$1\"");
            send(exchange, 200, "application/json", ("{\"status\":\"1\",\"data\":" + apps + "}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icons/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/icons/".length());
            File icon = new File(new File(dataFile.getAbsoluteFile().getParentFile(), "icons"), name);
            if (name.contains("/") || !icon.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
            }
        });
        server.start();
        return catalog;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The catalog URL, for the app's catalog.url property. */
    public String url() {
        return base() + "/getjson.php?user=user@mail.example";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println(start(port, new File("stubs/catalog/catalog.json")).url());
    }
}
