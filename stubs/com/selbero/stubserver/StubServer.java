/*
 * Stand-in server, not part of the app. The app's servers (database updates and downloads, attendee
 * login and profile, favorites, feedback and tag sync, matches, game, the client flavour's API,
 * images and KML files) cannot be reached here, so the start command and the tests run this small
 * HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) instead. The app finds it only through its
 * settings, whose server URLs point at it.
 *
 * URL scheme: http://127.0.0.1:18765/<prefix>/...
 *   - DEFAULT_PORT 18765 is what the sample settings use; -Dstub.port=N starts on another port, and
 *     start(0) on a free one (tests; SAMPLE_BASE -> baseUrl() in the settings rows then).
 *   - /files/<path>: the files of the folder -Dstub.files (default src/test/stubfiles): images, KML,
 *     database files. serveFolder(prefix, folder) serves more folders.
 *   - any other prefix: an API handler. Each area adds its handlers in its own file of this package:
 *     a public class with a public no-argument constructor implementing StubServer.Api, whose
 *     register(server) calls server.handle("/game/", handler) etc.; add it to the list in
 *     registerApis(), which start() calls. A handler answers from what it holds (keep the state in the Api
 *     object's fields); every request is also kept in order, see received(prefix).
 */
package com.selbero.stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StubServer {

    public static final int DEFAULT_PORT = 18765;
    public static final String SAMPLE_BASE = "http://127.0.0.1:" + DEFAULT_PORT;

    /** Registers one area's handlers; the implementations are listed in registerApis(). */
    public interface Api {
        void register(StubServer server);
    }

    /** Answers the requests under one path prefix. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** A received request. params holds the query and, for a form body, the form fields. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Headers headers;
        public final Map<String, String> params;

        Request(String method, String path, Headers headers, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.params = params;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.getFirst(name);
        }
    }

    /** An answer. */
    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json; charset=UTF-8", utf8(json));
        }

        public static Response json(String json) {
            return json(200, json);
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=UTF-8", utf8(text));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static StubServer sRunning;

    private final HttpServer mServer;
    private final Map<String, Handler> mHandlers = new ConcurrentHashMap<>();
    private final List<Request> mReceived = new CopyOnWriteArrayList<>();

    private StubServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        }));
        mServer.createContext("/", this::dispatch);
    }

    /** Starts the server on -Dstub.port or DEFAULT_PORT, or returns the running one. */
    public static StubServer start() throws IOException {
        return start(Integer.getInteger("stub.port", DEFAULT_PORT));
    }

    /** Starts the server on the given port (0: a free one), or returns the running one. */
    public static synchronized StubServer start(int port) throws IOException {
        if (sRunning == null) {
            StubServer server = new StubServer(port);
            server.serveFolder("/files/", new File(System.getProperty("stub.files", "src/test/stubfiles")));
            server.registerApis();
            server.mServer.start();
            sRunning = server;
        }
        return sRunning;
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning = null;
        }
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:18765 */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Sets the handler of every path that starts with prefix (the longest matching prefix wins). */
    public void handle(String prefix, Handler handler) {
        mHandlers.put(prefix, handler);
    }

    /** Serves the files of folder under prefix (GET), honouring If-Modified-Since. */
    public void serveFolder(String prefix, final File folder) {
        handle(prefix, request -> {
            File file = new File(folder, request.path.substring(prefix.length()));
            if (!file.isFile()) {
                return Response.text(404, "No file " + request.path);
            }
            long modified = file.lastModified() / 1000 * 1000;
            String since = request.header("If-Modified-Since");
            if (since != null && parseHttpDate(since) >= modified) {
                return new Response(304, null, null);
            }
            String type = file.getName().endsWith(".kml") ? "application/vnd.google-earth.kml+xml"
                    : URLConnection.guessContentTypeFromName(file.getName());
            return new Response(200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()))
                    .header("Last-Modified", formatHttpDate(modified));
        });
    }

    /** The requests received so far whose path starts with prefix, oldest first. */
    public List<Request> received(String prefix) {
        List<Request> result = new ArrayList<>();
        for (Request request : mReceived) {
            if (request.path.startsWith(prefix)) {
                result.add(request);
            }
        }
        return result;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = readRequest(exchange);
            mReceived.add(request);
            String best = null;
            for (String prefix : mHandlers.keySet()) {
                if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            response = best == null ? Response.text(404, "No handler for " + request.path)
                    : mHandlers.get(best).handle(request);
        } catch (Exception e) {
            response = Response.text(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (response.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        }
        boolean empty = response.body == null || response.body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, empty ? -1 : response.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private static Request readRequest(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestHeaders(), params);
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Registers the Api classes of this package. */
    private void registerApis() {
        Api[] apis = {new AccountApi(), new DatabaseApi(), new GameActionsApi(), new MatchesApi(), new TorchApi()};
        for (Api api : apis) {
            api.register(this);
        }
    }

    private static byte[] utf8(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static final java.time.format.DateTimeFormatter HTTP_DATE = java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME;

    private static String formatHttpDate(long millis) {
        return HTTP_DATE.format(java.time.Instant.ofEpochMilli(millis).atZone(java.time.ZoneOffset.UTC));
    }

    private static long parseHttpDate(String text) {
        try {
            return java.time.ZonedDateTime.parse(text, HTTP_DATE).toInstant().toEpochMilli();
        } catch (java.time.format.DateTimeParseException e) {
            return -1;
        }
    }
}
