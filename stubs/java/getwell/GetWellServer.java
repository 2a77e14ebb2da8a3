// Stand-in for the app's own server, which can't be had here. It does the real work (accounts,
// tokens, filtering, sorting, paging, ratings, appointments) over a small data file.
package getwell;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.stream.*;
import java.util.zip.*;
import static java.nio.charset.StandardCharsets.*;

public class GetWellServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter WHEN =
            DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    private static final Set<String> ROUTES = Set.of("POST login", "POST register", "POST facebook_login",
            "GET info", "POST info", "PUT password", "GET hospital_categories", "GET hospitals",
            "GET hospitals/search", "POST rate_hospital", "POST appointments", "GET appointments");

    private final JsonObject db;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Set<String> images = new HashSet<>();
    private final byte[] png = png(64, 40, 0x3C78C8);
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);  // serving threads never keep the JVM alive
        return t;
    });
    private final String root;

    @SuppressWarnings("serial")
    private static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
        Fail(String message) { this(null, message); }
    }

    private GetWellServer() throws IOException {
        try (Reader r = new InputStreamReader(GetWellServer.class.getResourceAsStream("/getwell-data.json"), UTF_8)) {
            db = GSON.fromJson(r, JsonObject.class);
        }
        rows("hospitals").forEach(h -> {
            images.add(str(h, "logo"));
            images.add(str(h, "banner"));
            if (!h.has("ratings")) h.add("ratings", new JsonArray());
        });
        images.remove("");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/user/", this::user);
        http.createContext("/pay", x -> send(x, x.getRequestURI().getPath().equals("/pay") ? 200 : 404, "text/html",
                "<html><body><p>Payment is not available here (no billing service).</p></body></html>".getBytes(UTF_8)));
        http.createContext("/images/", x -> {
            boolean ok = images.contains(x.getRequestURI().getPath().substring(8));
            send(x, ok ? 200 : 404, "image/png", ok ? png : new byte[0]);
        });
        http.setExecutor(pool);
        http.start();
    }

    public static GetWellServer start() {
        try { return new GetWellServer(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String baseUrl() { return root + "user/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Billing stand-in: only a test's own call marks a user paid. */
    public synchronized void markPaid(String email) {
        JsonObject u = byEmail(email);
        if (u == null) throw new IllegalArgumentException("No user with e-mail " + email);
        u.addProperty("activated", true);
    }

    private void user(HttpExchange x) throws IOException {
        String r = x.getRequestMethod() + " " + x.getRequestURI().getPath().substring(6);
        if (!ROUTES.contains(r)) { send(x, 404, "text/plain", new byte[0]); return; }
        JsonObject env = obj("status", "success", "code", null, "message", null, "token", null, "data", null);
        try {
            JsonObject b = GSON.fromJson(new String(x.getRequestBody().readAllBytes(), UTF_8), JsonObject.class);
            String auth = x.getRequestHeaders().getFirst("Authorization");
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            synchronized (this) { env.add("data", handle(r, q, b == null ? new JsonObject() : b, auth, env)); }
        } catch (RuntimeException e) {
            env.addProperty("status", "error");
            env.addProperty("code", e instanceof Fail ? ((Fail) e).code : null);
            env.addProperty("message", e instanceof Fail ? e.getMessage() : "Invalid request");
        }
        send(x, 200, "application/json", GSON.toJson(env).getBytes(UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private JsonElement handle(String r, Map<String, String> q, JsonObject b, String auth, JsonObject env) {
        switch (r) {
            case "POST login": {
                JsonObject u = byEmail(str(b, "email"));
                if (u == null || blank(str(u, "password")) || !str(u, "password").equals(str(b, "password")))
                    throw new Fail("Invalid e-mail or password");
                return session(u, env);
            }
            case "POST register": {
                String e = str(b, "email").trim(), n = str(b, "name").trim(), p = str(b, "password");
                if (e.isEmpty() || blank(p) || n.isEmpty()) throw new Fail("E-mail, password and name are required");
                if (byEmail(e) != null) throw new Fail("This e-mail is already registered");
                JsonObject u = newUser(n, e, str(b, "phone").trim());
                u.addProperty("password", p);
                if (b.has("ref")) u.add("ref", b.get("ref"));
                return session(u, env);
            }
            case "POST facebook_login": {
                String t = str(b, "facebook_token");
                if (blank(t)) throw new Fail("Facebook sign-in failed, please try again");
                JsonObject u = find("users", "facebook_token", t);
                if (u == null) {
                    u = newUser(str(b, "name").trim(), "", "");
                    u.addProperty("facebook_token", t);
                }
                return session(u, env);
            }
        }
        String tok = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        JsonObject u = tokens.get(tok);
        if (u == null) throw new Fail("UNAUTHORISED", "Please sign in again");
        env.addProperty("token", tok);
        switch (r) {
            case "GET info": return userJson(u);
            case "POST info": {
                JsonObject other = byEmail(str(b, "email"));
                if (other != null && other != u) throw new Fail("This e-mail is already registered");
                for (String k : new String[]{"name", "email", "phone", "city"})
                    if (b.has(k) && !b.get(k).isJsonNull()) u.addProperty(k, str(b, k).trim());
                return userJson(u);
            }
            case "PUT password": {
                if (blank(str(u, "password")) || !str(u, "password").equals(str(b, "old_password")))
                    throw new Fail("Current password is incorrect");
                if (blank(str(b, "new_password"))) throw new Fail("Please enter a new password");
                u.addProperty("password", str(b, "new_password"));
                return obj("token", tok, "user_info", userJson(u));
            }
            case "GET hospital_categories": return db.get("categories").deepCopy();
            case "GET hospitals": {
                JsonPrimitive cat = new JsonPrimitive(Integer.parseInt(q.get("category")));
                return hospitals(q, h -> h.getAsJsonArray("category_ids").contains(cat));
            }
            case "GET hospitals/search": {
                String s = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
                return hospitals(q, h -> str(h, "name").toLowerCase(Locale.ROOT).contains(s));
            }
            case "POST rate_hospital": {
                JsonObject h = hospital(b);
                double v = b.get("rating").getAsDouble();
                if (!(v >= 0.5 && v <= 5)) throw new Fail("Please give a rating from 0.5 to 5");
                // One rating per user. E-mails are unique per user, so matching the author by user id
                // also covers "same e-mail", and works for users without an e-mail.
                JsonArray rs = h.getAsJsonArray("ratings");
                rs.remove(objects(rs).filter(x -> str(x, "user_id").equals(str(u, "id"))).findFirst().orElse(null));
                rs.add(obj("user_id", u.get("id"), "rating", v, "review", str(b, "review").trim(),
                        "date", LocalDate.now().toString()));
                return ratings(h);
            }
            case "POST appointments": {
                String purpose = str(b, "purpose").trim(), when = str(b, "proposed_date");
                if (purpose.isEmpty()) throw new Fail("Please say what the appointment is for");
                try { WHEN.parse(when); } catch (DateTimeParseException e) { throw new Fail("Invalid appointment date"); }
                JsonObject h = hospital(b);
                db.getAsJsonArray("appointments").add(obj("id", nextId("appointments"), "hospital_id", h.get("id"),
                        "user_id", u.get("id"), "purpose", purpose, "proposed_date", when, "adjusted_date", null,
                        "status", "pending", "last_updated", LocalDateTime.now().format(STAMP)));
                return appointments(u);
            }
            default: return appointments(u);  // GET appointments
        }
    }

    private JsonArray hospitals(Map<String, String> q, Predicate<JsonObject> match) {
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("long"));
        String city = q.getOrDefault("city", "").trim();
        int start = Math.max(0, Integer.parseInt(q.getOrDefault("start", "0")));
        int limit = Math.max(0, Integer.parseInt(q.getOrDefault("limit", "10")));
        JsonArray out = new JsonArray();
        rows("hospitals").filter(match).filter(h -> city.isEmpty() || str(h, "city").equalsIgnoreCase(city))
                .sorted(Comparator.comparingDouble(h -> km(h, lat, lon)))
                .skip(start).limit(limit).forEach(h -> out.add(hospitalJson(h, lat, lon)));
        return out;
    }

    private JsonObject hospitalJson(JsonObject h, Double lat, Double lon) {
        JsonObject hours = new JsonObject();  // data: "08-17 ... -" for mon..sun, "-" = closed
        String[] t = str(h, "hours").split(" ");
        for (int i = 0; i < 7; i++) {
            String[] oc = t[i].equals("-") ? new String[]{"not open", "not open"} : t[i].split("-");
            hours.add(DAYS[i], obj("open", oc[0].replaceAll("^\\d+$", "$0:00"), "close", oc[1].replaceAll("^\\d+$", "$0:00")));
        }
        JsonArray cats = new JsonArray();
        h.getAsJsonArray("category_ids").forEach(id -> cats.add(str(find("categories", "id", id.getAsString()), "title")));
        return obj("id", h.get("id"), "name", h.get("name"), "address", h.get("address"), "location", h.get("location"),
                "distance", lat == null ? null : String.format(Locale.ROOT, "%.1f km", km(h, lat, lon)),
                "logo", image(str(h, "logo")), "banner", image(str(h, "banner")),
                "latitude", h.get("latitude"), "longitude", h.get("longitude"), "phones", h.get("phones").deepCopy(),
                "email", h.get("email"), "work_hours", hours, "categories", cats, "ratings", ratings(h));
    }

    private String image(String name) { return blank(name) ? null : root + "images/" + name; }

    private JsonArray ratings(JsonObject h) {
        JsonArray out = new JsonArray();
        objects(h.getAsJsonArray("ratings")).forEach(r -> {
            JsonObject by = find("users", "id", str(r, "user_id"));
            out.add(obj("name", str(by, "name"), "rating", r.get("rating"), "user_email", str(by, "email"),
                    "review", r.get("review"), "date", r.get("date")));
        });
        return out;
    }

    private JsonArray appointments(JsonObject u) {
        JsonArray out = new JsonArray();
        rows("appointments").filter(a -> str(a, "user_id").equals(str(u, "id"))).forEach(a -> {
            JsonObject o = a.deepCopy();
            o.remove("user_id");
            o.addProperty("user_email", str(u, "email"));
            o.add("hospital", hospitalJson(find("hospitals", "id", str(a, "hospital_id")), null, null));
            out.add(o);
        });
        return out;
    }

    private JsonObject hospital(JsonObject b) {
        double id = b.has("hospital_id") ? b.get("hospital_id").getAsDouble() : Double.NaN;
        return rows("hospitals").filter(h -> h.get("id").getAsDouble() == id).findFirst()
                .orElseThrow(() -> new Fail("Unknown hospital"));
    }

    private JsonObject session(JsonObject u, JsonObject env) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, u);
        env.addProperty("token", t);
        return obj("token", t, "user_info", userJson(u));
    }

    private JsonObject userJson(JsonObject u) {
        return obj("name", str(u, "name"), "email", str(u, "email"), "phone", str(u, "phone"), "city", str(u, "city"),
                "pay_url", root + "pay?user=" + str(u, "id"), "activated", u.get("activated").getAsBoolean());
    }

    private JsonObject newUser(String name, String email, String phone) {
        JsonObject u = obj("id", nextId("users"), "email", email, "name", name, "phone", phone, "city", "", "activated", false);
        db.getAsJsonArray("users").add(u);
        return u;
    }

    private JsonObject byEmail(String e) {
        return blank(e) ? null : rows("users").filter(u -> str(u, "email").equalsIgnoreCase(e.trim())).findFirst().orElse(null);
    }

    private JsonObject find(String table, String key, String value) {
        return rows(table).filter(o -> str(o, key).equals(value)).findFirst().orElse(null);
    }

    private Stream<JsonObject> rows(String table) { return objects(db.getAsJsonArray(table)); }

    private static Stream<JsonObject> objects(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    private int nextId(String table) { return rows(table).mapToInt(o -> o.get("id").getAsInt()).max().orElse(0) + 1; }

    private static double km(JsonObject h, double lat, double lon) {  // haversine
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(h.get("latitude").getAsDouble());
        double dl = Math.toRadians(h.get("longitude").getAsDouble() - lon);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A field as text; "" when absent or null. */
    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** A solid-colour RGB PNG: signature, IHDR, one zlib IDAT, IEND. */
    private static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int i = 0, x; i < raw.length; i++)  // each row: filter byte 0, then R G B per pixel
            if ((x = i % (1 + 3 * w)) > 0) raw[i] = (byte) (rgb >> 8 * (2 - (x - 1) % 3));
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[raw.length + 64];
        z = Arrays.copyOf(z, d.deflate(z));
        d.end();
        ByteBuffer out = ByteBuffer.allocate(8 + 3 * 12 + 13 + z.length).put(new byte[]{-119, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z);
        chunk(out, "IEND", new byte[0]);
        return out.array();
    }

    private static void chunk(ByteBuffer out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(US_ASCII));
        crc.update(data);
        out.putInt(data.length).put(type.getBytes(US_ASCII)).put(data).putInt((int) crc.getValue());
    }
}
