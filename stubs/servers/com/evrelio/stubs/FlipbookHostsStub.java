/*
 * STAND-IN for the hosts that the flipbook library talks to: the book host, serving the files of
 * the sample books, and the kiosk hosts, the legacy ones (production and backup) answering
 * GET /rest/url/isValid?url=U and the central ones answering GET /api/issue/{issueId}/viewable.
 * One small server on the JDK's HttpServer serves them all from a data folder:
 *   kiosks/<host>   a kiosk host: its valid magazines, one a line (legacy: URLs, central: issue ids)
 *   books/...       every other host: the book files, e.g. GET /mag100/data/issue.json gives
 *                   books/mag100/data/issue.json (404 when missing)
 * The host asked is the X-Original-Host header, which a client that sends the fixed hosts here
 * sets, or else the Host header. Tests start it in-process; alone:
 *   java stubs/servers/com/evrelio/stubs/FlipbookHostsStub.java stubs/data/flipbook 8080
 */
package com.evrelio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlipbookHostsStub {

    public static final String ORIGINAL_HOST = "X-Original-Host";

    private static final Pattern VIEWABLE = Pattern.compile("/api/issue/([^/]+)/viewable");

    private final HttpServer server;
    private final File dataDir;

    private FlipbookHostsStub(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1 at that port (0: any free one). */
    public static FlipbookHostsStub start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        FlipbookHostsStub stub = new FlipbookHostsStub(server, dataDir);
        server.createContext("/", exchange -> stub.handle(exchange));
        server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst(ORIGINAL_HOST);
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        }
        String path = exchange.getRequestURI().getPath();
        File kiosk = new File(dataDir, "kiosks/" + host);
        if (kiosk.isFile()) {
            List<String> valid = Files.readAllLines(kiosk.toPath(), StandardCharsets.UTF_8);
            Matcher viewable = VIEWABLE.matcher(path);
            if (path.equals("/rest/url/isValid")) {
                boolean isValid = valid.contains(query(exchange.getRequestURI().getRawQuery(), "url"));
                send(exchange, 200, "text/xml", "<response><isValid>" + isValid + "</isValid><code>"
                        + (isValid ? 1 : 0) + "</code></response>");
            } else if (viewable.matches()) {
                send(exchange, 200, "application/json", "{\"success\": " + valid.contains(viewable.group(1)) + "}");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
            return;
        }
        File file = new File(dataDir, "books" + path);
        if (file.isFile()) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        FlipbookHostsStub stub = start(args.length > 1 ? Integer.parseInt(args[1]) : 8080, new File(args[0]));
        System.out.println("Flipbook hosts stand-in at " + stub.baseUrl());
    }
}
