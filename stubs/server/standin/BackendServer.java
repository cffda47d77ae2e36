/*
 * BackendServer: a stand-in that replaces the app's real backend server for local runs and tests.
 * It is not the real service: it keeps everything in memory and knows only the users given at start.
 *
 * Run (single-file source launch, from the project root):
 *   java stubs/server/standin/BackendServer.java PORT USER...
 * where each USER is email:password:pin:lite (lite is true or false), e.g.
 *   java stubs/server/standin/BackendServer.java 8080 alice@example.com:secret:1234:false
 * Then point the app's server setting at http://127.0.0.1:8080/ (it binds 127.0.0.1 only).
 * Each request is printed as one line: path, form parameters, and the action/status answered.
 *
 * In tests (compiled onto the test class path):
 *   BackendServer s = BackendServer.start(0, "a@b.c:pw:1234:false");  // 0 = any free port
 *   ... s.port() ... s.received ... s.stop();
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

    /** Same value as WebServiceStaticValue.API_KEY in the app. */
    static final String API_KEY = "c5f2a8e1d7b34c69";
    static final String INVALID_TOKEN = "invalid_token";

    /** Endpoint name -> the "action" it answers with. */
    static final Map<String, String> ACTIONS = Map.ofEntries(
            Map.entry("login", "login"), Map.entry("check_token", "token"),
            Map.entry("gcm", "gcm"), Map.entry("check_gcm_regid", "gcm"),
            Map.entry("event", "event"), Map.entry("event_edit", "event_edit"),
            Map.entry("travel", "travel"), Map.entry("travel_edit", "travel_edit"),
            Map.entry("journal", "journal"), Map.entry("gpstag", "gpstag"),
            Map.entry("emergency", "emergency"), Map.entry("check_pin", "check_pin"),
            Map.entry("pin", "pin"), Map.entry("request_cancel", "request_cancel"),
            Map.entry("get_events", "get_events"));

    /** Fields stored per kind of item (besides the photo count). */
    static final Map<String, List<String>> FIELDS = Map.of(
            "event", List.of("event_date", "event_time", "event_timezone", "event_name", "event_description"),
            "travel", List.of("travel_date", "travel_time", "travel_timezone", "destination", "route", "travellers"),
            "journal", List.of("entry_name", "entry_details", "journal_timezone"));

    /** For get_events: the fields giving name, descriptions, details (null = always ""). */
    static final Map<String, String[]> LISTED = Map.of(
            "event", new String[] {"event_name", "event_description", null},
            "travel", new String[] {"destination", "route", "travellers"});

    static class Item {
        final Map<String, String> fields = new HashMap<>();
        int photos;
    }

    static class User {
        final String email, password, pin;
        final boolean lite;
        String gcmRegId;
        final Map<String, TreeMap<Long, Item>> items = Map.of(
                "event", new TreeMap<>(), "travel", new TreeMap<>(), "journal", new TreeMap<>());
        final List<Map<String, String>> gpsTags = new ArrayList<>();
        final List<Map<String, String>> emergencies = new ArrayList<>();
        final List<Map<String, Object>> pinAnswers = new ArrayList<>();

        User(String spec) {
            String[] f = spec.split(":");
            if (f.length != 4) throw new IllegalArgumentException("user must be email:password:pin:lite: " + spec);
            email = f[0]; password = f[1]; pin = f[2]; lite = Boolean.parseBoolean(f[3]);
        }
    }

    /** One map per request: its decoded form parameters plus "path" (endpoint without the slash). */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    private final Map<String, User> users = new HashMap<>();   // by email
    private final Map<String, User> tokens = new HashMap<>();  // by token
    private final HttpServer server;

    private BackendServer(int port, String... userSpecs) throws IOException {
        for (String s : userSpecs) { User u = new User(s); users.put(u.email, u); }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
    }

    public static BackendServer start(int port, String... users) {
        try {
            BackendServer s = new BackendServer(port, users);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException("cannot start BackendServer on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/standin/BackendServer.java PORT email:password:pin:lite...");
            System.exit(2);
        }
        BackendServer s = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("BackendServer listening on http://127.0.0.1:" + s.port() + "/");
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String ep = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> rec = new LinkedHashMap<>(p);
            rec.put("path", ep);
            received.add(Collections.unmodifiableMap(rec));
            if (!ACTIONS.containsKey(ep)) {
                System.out.println("/" + ep + " " + describe(p) + " -> 404");
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, Object> r;
            synchronized (this) { r = handle(ep, p); }
            System.out.println("/" + ep + " " + describe(p) + " -> " + r.get("action") + " status=" + r.get("status")
                    + (r.containsKey("error") ? " error=" + r.get("error") : ""));
            byte[] body = toJson(r).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        } catch (RuntimeException e) {
            System.out.println(ex.getRequestURI().getPath() + " -> error: " + e);
            ex.sendResponseHeaders(e instanceof IllegalArgumentException ? 400 : 500, -1);  // 400: malformed form
        } finally {
            ex.close();
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static String describe(Map<String, String> p) {
        StringJoiner j = new StringJoiner(" ");
        p.forEach((k, v) -> j.add(k + "=" + (k.equals("userfile") ? "<" + v.length() + " chars>" : v.replace("\n", "\\n").replace("\r", "\\r"))));
        return j.toString();
    }

    // ---- The service ----

    private Map<String, Object> handle(String ep, Map<String, String> p) {
        String action = ACTIONS.get(ep);
        if (!API_KEY.equals(p.get("key"))) return fail(action, INVALID_TOKEN);
        if (ep.equals("login")) {
            User u = users.get(p.getOrDefault("email", ""));
            if (u == null || !u.password.equals(p.get("password"))) return fail(action, "invalid_login");
            String token = UUID.randomUUID().toString();
            tokens.put(token, u);
            Map<String, Object> r = ok(action);
            r.put("token", token);
            r.put("is_lite_version", u.lite);
            return r;
        }
        User u = tokens.get(p.getOrDefault("token", ""));
        if (u == null) return fail(action, INVALID_TOKEN);
        switch (ep) {
            case "check_token": return ok(action);
            case "gcm":
                u.gcmRegId = p.get("gcm_reg_id");
                return ok(action);
            case "check_gcm_regid":
                return u.gcmRegId != null && u.gcmRegId.equals(p.get("gcm_reg_id")) ? ok(action) : fail(action, "gcm_mismatch");
            case "event": case "travel": case "journal": return save(u, ep, false, p, action);
            case "event_edit": case "travel_edit": return save(u, ep.substring(0, ep.indexOf('_')), true, p, action);
            case "gpstag":
                u.gpsTags.add(strip(p));
                return ok(action);
            case "emergency":
                if (p.getOrDefault("userfile", "").isEmpty()) return fail(action, "no_photo");
                u.emergencies.add(strip(p));
                return ok(action);
            case "check_pin": return pinOk(u, p) ? ok(action) : fail(action, "wrong_pin");
            case "pin": {
                boolean right = pinOk(u, p);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("req_type", p.getOrDefault("req_type", ""));
                answer.put("req_timestamp", p.getOrDefault("req_timestamp", ""));
                answer.put("pin_ok", right);
                u.pinAnswers.add(answer);
                Map<String, Object> r = ok(action);
                r.put("pin_ok", right);
                return r;
            }
            case "request_cancel": {
                String type = p.getOrDefault("req_type", "");
                TreeMap<Long, Item> m = LISTED.containsKey(type) ? u.items.get(type) : null;
                Long ts = parseTs(p.get("req_timestamp"));
                return m != null && ts != null && m.remove(ts) != null ? ok(action) : fail(action, "not_found");
            }
            case "get_events": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String kind : LISTED.keySet()) {
                    u.items.get(kind).forEach((ts, it) -> {
                        String date = it.fields.getOrDefault(kind + "_date", ""), time = it.fields.getOrDefault(kind + "_time", "");
                        if (date.isEmpty() || time.isEmpty()) return;
                        String[] f = LISTED.get(kind);
                        Map<String, Object> o = new LinkedHashMap<>();
                        o.put("timestamp", ts);
                        o.put("type", kind);
                        o.put("date", date);
                        o.put("time", time);
                        o.put("name", it.fields.getOrDefault(f[0], ""));
                        o.put("descriptions", it.fields.getOrDefault(f[1], ""));
                        o.put("details", f[2] == null ? "" : it.fields.getOrDefault(f[2], ""));
                        list.add(o);
                    });
                }
                list.sort(Comparator.comparingLong(o -> (Long) o.get("timestamp")));
                Map<String, Object> r = ok(action);
                r.put("message", list);
                return r;
            }
            default: throw new IllegalStateException(ep);
        }
    }

    /** event / travel / journal (and the _edit forms): create the item if new, then fill the given fields. */
    private Map<String, Object> save(User u, String kind, boolean edit, Map<String, String> p, String action) {
        Long ts = parseTs(p.get(kind + "_timestamp"));
        if (ts == null) return fail(action, "bad_timestamp");
        TreeMap<Long, Item> m = u.items.get(kind);
        if (edit && !m.containsKey(ts)) return fail(action, "not_found");
        Item it = m.computeIfAbsent(ts, k -> new Item());
        for (String f : FIELDS.get(kind)) if (p.containsKey(f)) it.fields.put(f, p.get(f));
        if (!p.getOrDefault("userfile", "").isEmpty()) it.photos++;
        return ok(action);
    }

    private static boolean pinOk(User u, Map<String, String> p) {
        return u.pin.equals(p.get("req_pin1")) && u.pin.equals(p.get("req_pin2"));
    }

    private static Long parseTs(String s) {
        try { return s == null ? null : Long.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    private static Map<String, String> strip(Map<String, String> p) {
        Map<String, String> m = new LinkedHashMap<>(p);
        m.remove("key");
        m.remove("token");
        return m;
    }

    private static Map<String, Object> ok(String action) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", true);
        r.put("action", action);
        return r;
    }

    private static Map<String, Object> fail(String action, String error) {
        Map<String, Object> r = ok(action);
        r.put("status", false);
        r.put("error", error);
        return r;
    }

    // ---- Tiny JSON writer: Map -> object, List -> array, String -> string, Boolean/Number as is ----

    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(quote(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof List) {
            sb.append('[');
            for (Object o : (List<?>) v) sb.append(sb.length() > 1 ? "," : "").append(toJson(o));
            return sb.append(']').toString();
        }
        if (v instanceof Boolean || v instanceof Number) return v.toString();
        return v == null ? "null" : quote(v.toString());
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
