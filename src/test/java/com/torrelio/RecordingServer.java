/*
 * Runs an HTTP server on the loopback address at an OS-chosen port. It stores the method, URI,
 * Authorization and OS headers and the body of every request, then replies with the oldest queued
 * status and body, or 200 with no body when nothing is queued. Tests queue replies with respond,
 * use uri as the base address, inspect requests and call stop. The handler runs on the server's
 * own thread, so the request list is copy-on-write and the reply queue is locked.
 */
package com.torrelio;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server on 127.0.0.1 that records each request and answers with the queued responses, then
 * 200 with an empty body.
 */
public class RecordingServer {

    public static class Request {
        public String method;
        public String uri;
        public String authorization;
        public String os;
        public String body;
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Each entry is an Integer status followed by a String body, matching the casts in the
     * handler; respond is the only place that adds them.
     */
    private final Deque<Object[]> responses = new ArrayDeque<>();
    private final HttpServer server;

    public RecordingServer() throws IOException {
        // Port 0 has the OS choose a free port, which uri reads back later.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.uri = exchange.getRequestURI().toString();
            request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            request.os = exchange.getRequestHeaders().getFirst("OS");
            request.body = read(exchange.getRequestBody());
            requests.add(request);
            Object[] response;
            synchronized (responses) {
                // Queued replies are used first in, first out, one per request.
                response = responses.isEmpty() ? new Object[] {200, ""} : responses.poll();
            }
            byte[] bytes = ((String) response[1]).getBytes(StandardCharsets.UTF_8);
            // HttpServer treats length -1 as no body and 0 as a chunked body of unknown length, so
            // an empty reply must send -1.
            exchange.sendResponseHeaders((Integer) response[0], bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String uri() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void respond(int status, String body) {
        synchronized (responses) {
            responses.add(new Object[] {status, body});
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Decoding once, after all chunks are joined, keeps intact any multi-byte character that
        // straddles two reads.
        return out.toString("UTF-8");
    }
}
