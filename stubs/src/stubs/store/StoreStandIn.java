/*
 * A stand-in for the app store's page of this app. The store itself is not rebuilt: this is a
 * plain HTTP server on loopback that answers every request with a small page where the text
 * "Current Version" sits next to the version it was given, which is where the app's update check
 * (DeviceSearchActivity.GetVersionCode) looks for it.
 */
package stubs.store;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StoreStandIn {

    /** Serves the page with version on 127.0.0.1:port (0: any free port) until stopped. */
    public static HttpServer serve(int port, String version) throws IOException {
        byte[] page = ("<html><body><div class=\"details\"><div>Current Version</div><span>" + version
                + "</span></div></body></html>").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        return server;
    }

    /**
     * Flags: --port (default 8099) --version (default 1.0). Runs until killed.
     */
    public static void main(String[] args) throws IOException {
        Map<String, String> flags = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            flags.put(args[i], args[i + 1]);
        }
        String version = flags.getOrDefault("--version", "1.0");
        HttpServer server = serve(Integer.parseInt(flags.getOrDefault("--port", "8099")), version);
        System.out.println("store stand-in listening on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ with Current Version " + version);
    }
}
