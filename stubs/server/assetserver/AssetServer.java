package assetserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

/**
 * STAND-IN for the asset download server, which can't be had here: a static file server on this
 * machine. It serves the files of one folder under the path of a base URL (build.config's
 * ADCServerURL), with their length, and answers 404 for anything else. Built with the tests only.
 */
public class AssetServer {

    private final HttpServer server;

    public AssetServer(String baseUrl, final File folder) throws IOException {
        URL url = new URL(baseUrl);
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        final String basePath = url.getPath();
        server.createContext(basePath, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath().substring(basePath.length()));
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, file.length());
                OutputStream out = exchange.getResponseBody();
                try {
                    Files.copy(file.toPath(), out);
                } finally {
                    out.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
