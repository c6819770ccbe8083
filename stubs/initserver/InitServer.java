/*
 * Stand-in for the init config server: a JDK HttpServer at the app's init_url setting. GET
 * /init/{language}[/userLanguage/{language}] answers the config for the language asked (the user's when
 * given); in zip mode the config names /game.zip, which it serves.
 */
package initserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class InitServer {
    public boolean zipMode;
    //the game's files; null answers 404
    public byte[] zip;
    public String answer;

    private final String baseUrl;
    private final HttpServer server;

    public InitServer(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/init/", this::init);
        server.createContext("/game.zip", exchange -> send(exchange, zip == null ? 404 : 200, zip == null ? new byte[0] : zip));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html><body>game</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        zip = bytes.toByteArray();
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void init(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String json = String.format("{\"url\":\"%s/game/index.html?lang=%s\",\"data\":{"
                        + "\"configUrl\":{\"mode\":\"%s\",\"zip\":\"%s/game.zip\"},"
                        + "\"nativeConfig\":{\"showFPS\":true,\"fpsLogTime\":30,\"disableNativeRender\":false,"
                        + "\"clearCache\":false,\"loadingTimeout\":0}}}",
                baseUrl, path.substring(path.lastIndexOf('/') + 1), zipMode ? "zip" : "url", baseUrl);
        send(exchange, 200, (answer == null ? json : answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
