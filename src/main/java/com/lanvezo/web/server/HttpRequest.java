/*
 * Parses one request from a connection's byte stream. read() splits the request-line target into a
 * path and URL-decoded query parameters, gathers header lines up to the blank line and decides
 * keep-alive, and readLine() supplies each line. The server calls read() again on the same stream
 * for each further request.
 */
package com.lanvezo.web.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One request read from a connection: the path, its decoded query and the headers (names in lower
 * case).
 */
public class HttpRequest {
    private String uri;
    private final Map<String, String> parameters = new HashMap<String, String>();
    private final Map<String, String> headers = new HashMap<String, String>();
    private boolean keepAlive;

    /**
     * Reads the request line and headers; null when the connection ends first.
     */
    static HttpRequest read(InputStream in) throws IOException {
        String line = readLine(in);
        // An empty first line is treated like the end of the stream, so the caller stops reading
        // this connection.
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line: " + line);
        }
        HttpRequest request = new HttpRequest();
        String target = parts[1];
        int q = target.indexOf('?');
        request.uri = q < 0 ? target : target.substring(0, q);
        if (q >= 0) {
            // Example: "/play?id=a%20b&x&=v" gives uri "/play" and {id="a b"}. "x" and "=v" are
            // skipped because they have no name before an '='. A repeated name keeps its last
            // value.
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.parameters.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                request.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        String connection = request.headers.get("connection");
        boolean http11 = parts.length > 2 && "HTTP/1.1".equals(parts[2]);
        // HTTP/1.1 stays open unless Connection is close. Any other version, or a missing one,
        // stays open only on an explicit keep-alive.
        request.keepAlive = http11 ? !"close".equalsIgnoreCase(connection) : "keep-alive".equalsIgnoreCase(connection);
        return request;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        // Carriage returns are dropped wherever they appear. The result is null only when the
        // stream ended before any byte, so a blank line returns "".
        return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    public String getUri() {
        return uri;
    }

    public Map getParameters() {
        return parameters;
    }

    public Map getHeaders() {
        return headers;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }
}
