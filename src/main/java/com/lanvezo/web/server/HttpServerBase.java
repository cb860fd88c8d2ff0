/*
 * Runs a blocking accept loop on one port and hands each accepted socket to its own thread. That
 * thread reads requests with HttpRequest, asks the subclass's serve() for a SegmentSink and writes
 * it back. stop(), called from another thread, sets the stopped flag and closes the port and every
 * tracked socket, and the flag lets start() treat the resulting accept failure as a normal
 * shutdown. The clients set is shared by these threads and is only touched under its own lock.
 */
package com.lanvezo.web.server;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A small HTTP/1.1 server: start() binds the port, reports onStarted and serves each connection
 * on its own thread until stop(); each request goes to serve(), whose response is written back.
 */
public abstract class HttpServerBase {
    private static final String TAG = "HttpServerBase";
    private static final int READ_TIMEOUT_MS = 30000;

    protected int port;
    private ServerStateListener listener;
    private volatile ServerSocket serverSocket;
    private volatile boolean stopped;
    private final Set<Socket> clients = new HashSet<Socket>();

    public HttpServerBase(int port) {
        this.port = port;
    }

    public void setListener(ServerStateListener listener) {
        this.listener = listener;
    }

    /**
     * Called on a connection's thread, so several calls can run at once. Returning null makes the
     * connection answer 404 "not found".
     */
    public abstract SegmentSink serve(HttpRequest request);

    /**
     * Blocks while serving. A failed bind reports onError and throws.
     */
    public void start() throws IOException {
        ServerSocket socket = new ServerSocket();
        try {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            socket.close();
            if (listener != null) {
                listener.onError();
            }
            throw e;
        }
        serverSocket = socket;
        // stop() may have run before serverSocket was set, when it had no port to close, so this
        // check closes it here instead.
        if (stopped) {
            socket.close();
            return;
        }
        if (listener != null) {
            listener.onStarted();
        }
        try {
            while (true) {
                final Socket client = socket.accept();
                // Checking stopped and adding under the same lock that stop() takes for its
                // snapshot means each accepted socket is closed either here or by stop().
                synchronized (clients) {
                    // A connection that the closing port still took after stop() is not served.
                    if (stopped) {
                        client.close();
                        break;
                    }
                    clients.add(client);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(client);
                    }
                }).start();
            }
        } catch (IOException e) {
            // Closing the port from stop() makes accept() throw. After a stop, that exception is
            // swallowed and start() returns normally.
            if (!stopped) {
                throw e;
            }
        }
    }

    /**
     * Closes the port and the open connections.
     */
    public void stop() {
        stopped = true;
        List<java.io.Closeable> open = new ArrayList<java.io.Closeable>();
        open.add(serverSocket);
        synchronized (clients) {
            open.addAll(clients);
        }
        for (java.io.Closeable c : open) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException ignore) {
            }
        }
        if (listener != null) {
            listener.onStopped();
        }
    }

    private void handle(Socket client) {
        try {
            // A client that stays silent for 30 seconds makes the read throw, which ends this
            // connection like any other I/O error.
            client.setSoTimeout(READ_TIMEOUT_MS);
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            HttpRequest request;
            while ((request = HttpRequest.read(in)) != null) {
                SegmentSink response = serve(request);
                if (response == null) {
                    response = new SegmentSink(ResponseStatus.NOT_FOUND, "text/plain", "not found");
                }
                // The connection is reused only when the response allows it and the request asked
                // for keep-alive.
                if (!response.respond(out) || !request.isKeepAlive()) {
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well because SegmentSink wraps write failures in
            // UncheckedIOException.
            Log.w(TAG, "connection closed: " + e);
        } finally {
            synchronized (clients) {
                clients.remove(client);
            }
            try {
                client.close();
            } catch (IOException ignore) {
            }
        }
    }
}
