/*
 * Stand-in for the app's API server (not to be had here), kept apart from the app's sources. It
 * listens on 127.0.0.1 and answers the version check with the current version it holds for the
 * request's os, read from a data file (stubs/server/versions.properties by default).
 */
package com.torrelio.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ApiServer {
    public static final File DEFAULT_DATA = new File("stubs/server/versions.properties");
    public static final String VERSION_CHECK = "/api/version/check";

    private final File data;
    private HttpServer server;

    public ApiServer(File data) {
        this.data = data;
    }

    /**
     * Starts on a free port of 127.0.0.1 and returns the base URI to point TorreLio.serverUri at.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(VERSION_CHECK, this::versionCheck);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * POST {"os": "AOS"} answers 200 {"version": "..."}; an os it holds no version for answers
     * 404, another method 405, a body that is not JSON 400, each with an error body.
     */
    private void versionCheck(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, error(405, "Method Not Allowed", "POST only", path));
            return;
        }
        JsonObject request;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = new Gson().fromJson(body, JsonObject.class);
        } catch (RuntimeException e) {
            reply(exchange, 400, error(400, "Bad Request", "body is not JSON", path));
            return;
        }
        String os = request == null || !request.has("os") || request.get("os").isJsonNull() ? null : request.get("os").getAsString();
        Properties versions = new Properties();
        try (InputStream in = new FileInputStream(data)) {
            versions.load(in);
        }
        String version = os == null ? null : versions.getProperty(os);
        if (version == null) {
            reply(exchange, 404, error(404, "Not Found", "no version for os " + os, path));
            return;
        }
        JsonObject res = new JsonObject();
        res.addProperty("version", version);
        reply(exchange, 200, res);
    }

    private static JsonObject error(int status, String error, String message, String path) {
        JsonObject res = new JsonObject();
        res.addProperty("timestamp", java.time.Instant.now().toString());
        res.addProperty("status", status);
        res.addProperty("error", error);
        res.addProperty("message", message);
        res.addProperty("path", path);
        return res;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
