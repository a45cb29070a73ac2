/*
 * Stand-in, not product code: a small HTTPS server on this machine that replaces the servers the
 * app talks to (the firm's web API, the V3 API and its storage proxy, Microsoft Graph mail, the
 * e-mail back-end hosts and the store page). It answers each endpoint the app calls from its own
 * data (stubs/server/data/*.json, loaded into memory and changed by the requests it gets).
 * Each area registers its endpoints in its own *Api class.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One endpoint's answer to one request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final Gson GSON = new Gson();
    private static StubServer running;

    private final HttpsServer server;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<String, JsonObject> data = new HashMap<>();

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub server could not start", e);
            }
        }
        return running;
    }

    private StubServer() throws Exception {
        String keyStore = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("stub.server.port", 443);
        // A test host that loads these classes again (a new Robolectric sandbox) gets a new server
        // on the same address: the one started from the earlier copy is stopped first.
        Object earlier = System.getProperties().get("stub.server.running");
        if (earlier instanceof HttpsServer) ((HttpsServer) earlier).stop(0);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.server.address", "127.0.0.1"), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newFixedThreadPool(8));
        CoreApi.register(this);
        RecordsApi.register(this);
        ReportsApi.register(this);
        DictationApi.register(this);
        CrimeApi.register(this);
        FileHistoryApi.register(this);
        ContactsApi.register(this);
        server.start();
        System.getProperties().put("stub.server.running", server);
    }

    /** Registers a handler for a method and a path; a path ending in '*' matches by prefix. */
    public void on(String method, String path, Handler handler) {
        routes.add(new Object[]{method, path, handler});
    }

    /** The named data set, loaded from stubs/server/data/NAME.json on first use. */
    public synchronized JsonObject data(String name) {
        return data.computeIfAbsent(name, n -> {
            Path file = Paths.get(System.getProperty("stub.server.data", "stubs/server/data"), n + ".json");
            try {
                return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("no data file " + file, e);
            }
        });
    }

    private void dispatch(HttpExchange exchange) {
        Reply reply;
        try {
            reply = answer(new Request(exchange));
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        try {
            byte[] body = reply.body;
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception ignored) {
            exchange.close();
        }
    }

    private Reply answer(Request request) throws Exception {
        for (Object[] route : routes) {
            String path = (String) route[1];
            boolean match = path.endsWith("*") ? request.path.startsWith(path.substring(0, path.length() - 1))
                    : request.path.equalsIgnoreCase(path);
            if (match && ((String) route[0]).equalsIgnoreCase(request.method)) {
                return ((Handler) route[2]).handle(request);
            }
        }
        return Reply.status(404, "no such endpoint: " + request.method + " " + request.path);
    }

    /**
     * Answers a request made inside the server (a batch entry such as
     * "TimeRecording/IsTimeRecordingEnabled?matterRef=X"), as the same user as the outer request.
     */
    public Reply call(String method, String pathAndQuery, Request outer) {
        try {
            return answer(new Request(method, pathAndQuery, outer));
        } catch (Exception e) {
            return Reply.status(500, String.valueOf(e));
        }
    }

    /** A request as the handlers read it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws Exception {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (pair.isEmpty()) continue;
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String h = headers.getOrDefault("host", "");
            host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            body = bytes.toByteArray();
        }

        Request(String method, String pathAndQuery, Request outer) throws Exception {
            this.method = method;
            int q = pathAndQuery.indexOf('?');
            path = pathAndQuery.substring(0, q < 0 ? pathAndQuery.length() : q);
            if (q >= 0) {
                for (String pair : pathAndQuery.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (pair.isEmpty()) continue;
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            headers.putAll(outer.headers);
            host = outer.host;
            body = new byte[0];
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonElement json() {
            return JsonParser.parseString(text());
        }

        /** The claims of the bearer token that the sign-in stand-in issued, or null without one. */
        public JsonObject claims() {
            String auth = headers.get("authorization");
            if (auth == null || !auth.startsWith("Bearer ")) return null;
            String[] parts = auth.substring(7).trim().split("\\.");
            if (parts.length < 2) return null;
            try {
                return JsonParser.parseReader(new InputStreamReader(new java.io.ByteArrayInputStream(
                        Base64.getUrlDecoder().decode(parts[1])), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The signed-in user's name (the token's unique_name claim), or null. */
        public String user() {
            JsonObject c = claims();
            return c == null || !c.has("unique_name") ? null : c.get("unique_name").getAsString();
        }
    }

    /** A reply: status, content type, body and extra headers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new HashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** The firm's API envelope: {"status":"Success","data":...}. */
        public static Reply success(Object data) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "Success");
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
            return json(o);
        }

        /** The envelope of a refused request, with the message the app shows. */
        public static Reply fail(String message) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "Fail");
            o.addProperty("message", message);
            return json(o);
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
