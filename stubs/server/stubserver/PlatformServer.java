// Stand-in for the tracker platform's web API (UserService/... endpoints), used by the app's tests
// and by the start command (main: seed file path [port]). State lives in memory in one Gson JsonObject.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class PlatformServer {

    /** Computes the whole reply body (usually via {@link #ok} / {@link #fail}); null means ok(null). */
    public interface Handler {
        JsonElement handle(Call call) throws Exception;
    }

    /** One request as the handlers (and tests, through {@link #calls()}) see it. */
    public static final class Call {
        public final String path;   // without leading slash, as sent
        public final String method;
        /** Query string + form body, URL-decoded UTF-8; keys are looked up case-insensitively. */
        public final Map<String, String> params;
        public final JsonElement json; // JSON body, else null
        public final String token;     // request header "Token", else null
        public final String body;      // raw body text

        Call(String path, String method, Map<String, String> params, JsonElement json, String token, String body) {
            this.path = path; this.method = method; this.params = params;
            this.json = json; this.token = token; this.body = body;
        }

        /** The parameter's value, or null if missing. */
        public String param(String name) { return params.get(name); }

        @Override public String toString() {
            return method + " " + path + " params=" + params + " json=" + json + " token=" + token;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final JsonObject store;
    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    private PlatformServer(JsonObject store, int port) throws IOException {
        this.store = store;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        route("UserService/v1.0/User/Login", this::login);
        route("UserService/v1.0/User/LoginOut", this::logout);
        CommandRoutes.install(this);
        MsgRoutes.install(this);
        DeviceRoutes.install(this);
        FamilyRoutes.install(this);
        ObdRoutes.install(this);
        RecordRoutes.install(this);
        UpdateRoutes.install(this);
        GuardianRoutes.install(this);
        HomeRoutes.install(this);
        VehicleRoutes.install(this);
        TrackRoutes.install(this);
        StatisticsRoutes.install(this);
    }

    public static PlatformServer start(String seedJson) { return start(seedJson, 0); }

    public static PlatformServer start(String seedJson, int port) {
        String seed = seedJson == null || seedJson.trim().isEmpty() ? "{}" : seedJson;
        try {
            PlatformServer s = new PlatformServer(JsonParser.parseString(seed).getAsJsonObject(), port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String readSeed(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return server.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + getPort() + "/"; }
    public void stop() { server.stop(0); }
    /** The live state; lock on it when touching it from outside while requests may run. */
    public JsonObject store() { return store; }
    /** A snapshot of all requests received so far, in order. */
    public List<Call> calls() { synchronized (calls) { return new ArrayList<>(calls); } }

    public void route(String path, Handler h) { routes.put(key(path), h); }

    private static String key(String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) p = p.substring(1);
        return p.toLowerCase(Locale.ROOT);
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", 1);
        o.addProperty("Message", "success");
        if (data != null && !data.isJsonNull()) o.add("Data", data);
        return o;
    }

    public static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", 0);
        o.addProperty("Message", message);
        return o;
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement reply;
        try {
            String raw = ex.getRequestURI().toString(); // not getPath(): "//x/y" would parse x as authority
            int q = raw.indexOf('?');
            String path = URLDecoder.decode((q < 0 ? raw : raw.substring(0, q)).replace("+", "%2B"), "UTF-8");
            while (path.startsWith("/")) path = path.substring(1);
            String body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            if (q >= 0) parseForm(raw.substring(q + 1), params);
            JsonElement json = null;
            String trimmed = body.trim(), badJson = null;
            boolean isJson = (type != null && type.toLowerCase(Locale.ROOT).contains("application/json"))
                    || trimmed.startsWith("{") || trimmed.startsWith("[");
            if (!isJson) { if (type == null || !type.startsWith("multipart/")) parseForm(body, params); } // uploads: handlers read the body
            else if (!trimmed.isEmpty()) {
                try { json = JsonParser.parseString(trimmed); } catch (RuntimeException e) { badJson = e.getMessage(); }
            }
            Call call = new Call(path, ex.getRequestMethod(), Collections.unmodifiableMap(params), json,
                    ex.getRequestHeaders().getFirst("Token"), body);
            calls.add(call);
            Handler h = routes.get(key(path));
            if (badJson != null) {
                status = 400;
                reply = fail("invalid JSON body: " + badJson);
            } else if (h == null) {
                status = 404;
                reply = fail("unknown path " + path);
            } else {
                synchronized (store) { reply = h.handle(call); }
                if (reply == null) reply = ok(null);
            }
        } catch (Exception e) {
            status = 500;
            reply = fail(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // ---- store helpers ----

    /** The store's array {@code name}, created empty if missing. */
    public JsonArray array(String name) {
        JsonElement e = store.get(name);
        if (e == null || !e.isJsonArray()) { e = new JsonArray(); store.add(name, e); }
        return e.getAsJsonArray();
    }

    /** The store's object {@code name}, created empty if missing. */
    public JsonObject object(String name) {
        JsonElement e = store.get(name);
        if (e == null || !e.isJsonObject()) { e = new JsonObject(); store.add(name, e); }
        return e.getAsJsonObject();
    }

    /** The UserId logged in with {@code token}, or null. */
    public Integer userIdForToken(String token) {
        if (token == null) return null;
        synchronized (store) {
            JsonElement id = object("tokens").get(token);
            return id == null || id.isJsonNull() ? null : id.getAsInt();
        }
    }

    private static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---- UserService ----

    private JsonElement login(Call c) {
        String account = c.param("UserAccount"), power = c.param("UserPower");
        if (account == null || power == null) return fail("Wrong account or password");
        for (JsonElement e : array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!account.equalsIgnoreCase(str(u, "UserAccount")) || !power.equals(str(u, "Password"))) continue;
            JsonObject data = u.deepCopy();
            data.remove("Password");
            String domain = str(data, "ApiDomain");
            if (domain == null || domain.isEmpty()) data.remove("ApiDomain");
            String token = newToken();
            data.addProperty("Token", token);
            object("tokens").add(token, u.get("UserId"));
            return ok(data);
        }
        return fail("Wrong account or password");
    }

    private JsonElement logout(Call c) {
        String token = c.param("Token") != null ? c.param("Token") : c.token;
        JsonObject entry = new JsonObject();
        entry.addProperty("Token", token);
        JsonElement id = token == null ? null : object("tokens").remove(token);
        entry.add("UserId", id == null ? JsonNull.INSTANCE : id);
        entry.add("Known", new JsonPrimitive(id != null));
        array("logouts").add(entry);
        return ok(null);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: PlatformServer <seed.json> [port]");
            System.exit(2);
        }
        PlatformServer s = start(readSeed(new File(args[0])), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.url());
        System.out.flush();
        Thread.currentThread().join();
    }
}
