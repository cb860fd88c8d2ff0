/*
 * Gives the request tests a real HTTP endpoint on a free loopback port. Every request is queued as
 * its path, a space and its body, and each is answered with one fixed text. Tests read the queue
 * through next() or its size, and Outcome turns a ResultCallback into something they can wait on.
 */
package com.albetor.sdk.request;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A server on 127.0.0.1 that records each request as "path body" and answers with the given statuses in turn. */
final class Loopback implements AutoCloseable {
    final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;

    /**
     * The status list is used one entry per request and its last entry repeats, so (500, 200)
     * answers 500 once and 200 after that.
     */
    Loopback(String answer, int... statuses) throws IOException {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, which url() then reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(ex.getRequestURI().getPath() + " " + body);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // An empty answer is sent with length -1, the HttpServer value for a response with no
            // body.
            ex.sendResponseHeaders(statuses[Math.min(hits.getAndIncrement(), statuses.length - 1)],
                    out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Returns null if nothing arrives within 20 seconds.
     */
    String next() throws InterruptedException {
        return requests.poll(20, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Records what a ResultCallback is told. */
    static final class Outcome implements ResultCallback {
        /**
         * The first callback releases await(), and a second one only overwrites its own field.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile String success;
        volatile String failure;

        public void onSuccess(String msg) {
            success = msg;
            done.countDown();
        }

        public void onFailure(String msg) {
            failure = msg;
            done.countDown();
        }

        boolean await() throws InterruptedException {
            return done.await(30, TimeUnit.SECONDS);
        }
    }
}
