/*
 * A loopback HTTP server for tests that serves byte arrays from an in-memory map, answers 302 for
 * mapped redirects and 404 for anything else, and logs every request. The handler runs on the
 * server's own thread and reads the public maps the test fills, so those maps and the request log
 * are concurrent collections. The static fetch and get helpers are the client side: they prepend
 * the status code to the body so a test can check both with one string comparison.
 */
package com.lanvezo.aplayer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test origin on 127.0.0.1: serves the files put in it (honouring Range), 302 for redirects, 404
 * otherwise; records each request as "path range", followed by its CDNtoken header if it has one.
 */
public class Origin implements AutoCloseable {
    /**
     * Path to the exact bytes served for it; written by the test thread and read by the handler
     * thread.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, String> redirects = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so the test can read or take a subList while the handler appends.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Origin() throws IOException {
        // Port 0 lets the OS choose a free port; url() reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            String token = ex.getRequestHeaders().getFirst("CDNtoken");
            // A request without Range is logged with the literal text "null", for example
            // "/live.m3u8 null t1".
            requests.add(path + " " + range + (token == null ? "" : " " + token));
            byte[] body = files.get(path);
            // The redirect check comes before the file lookup, so a redirected path is never
            // served even if it also has a file.
            if (redirects.containsKey(path)) {
                ex.getResponseHeaders().add("Location", url(redirects.get(path)));
                ex.sendResponseHeaders(302, -1);
            } else if (body == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                int code = 200;
                if (range != null) {
                    // substring(6) drops "bytes=", and the -1 limit keeps a trailing empty field,
                    // so "bytes=100-" gives ["100", ""].
                    String[] r = range.substring(6).split("-", -1);
                    int from = Integer.parseInt(r[0]);
                    // An open end runs to the last byte, and an explicit end is capped there;
                    // "bytes=10-29" on 2000 bytes yields indices 10 to 29, that is 20 bytes.
                    int to = r[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(r[1]), body.length - 1);
                    body = java.util.Arrays.copyOfRange(body, from, to + 1);
                    code = 206;
                }
                // The exact length is sent before the body is written, so no chunked encoding is
                // used.
                ex.sendResponseHeaders(code, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
    }

    public String url(String path) {
        // With an empty path this gives the bare origin root with no trailing slash, which tests
        // use as a prefix.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public Origin put(String path, String text) {
        files.put(path, text.getBytes());
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** GETs url; returns the status code followed by the body as text (ISO-8859-1). */
    public static String get(String url, String range) throws IOException {
        return new String(fetch(url, range), "ISO-8859-1");
    }

    /**
     * Returns the decimal status code, a newline, and then the raw body; a 404 with no body yields
     * only "404\n".
     */
    public static byte[] fetch(String url, String range) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setReadTimeout(10000);
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        int code = c.getResponseCode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((code + "\n").getBytes());
        // Responses of 400 and above have their body on the error stream, which can be null when
        // there is none.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) {
                in.transferTo(out);
            }
        }
        return out.toByteArray();
    }
}
