/*
 * Serves in-memory byte bodies over HTTP on a free loopback port for the tests. The constructor
 * binds the server, makes this object the handler for every path, and starts it. url builds an
 * address from the port that was actually bound. handle looks the request path up in files, which
 * tests fill beforehand from any thread because it is a concurrent map. close stops the server at
 * once.
 */
package com.fast.fastest.all.video.downloader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An HTTP server on this machine for the tests: serves the bodies put in files by path, answers
 * Range requests with 206, and anything else with 404.
 */
public class LocalServer implements HttpHandler, AutoCloseable {

    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system choose a free port, so url reads the bound port back instead of
        // assuming one.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath());
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the start offset of the header is read. For bytes=500- on a 2000-byte body,
            // from is 500, Content-Range reads bytes 500-1999/2000, and 1500 bytes are sent.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        exchange.getResponseHeaders().set("Content-Type", exchange.getRequestURI().getPath().endsWith(".html") ? "text/html" : "application/octet-stream");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        // Any Range header gives 206. A HEAD request gets length -1, meaning no body, so it sees
        // only the status and headers.
        exchange.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : body.length - from);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
