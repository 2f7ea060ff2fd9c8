/*
 * Stand-in for the app's backend servers (settings, registration, clip list, tags, likes, seens,
 * seen popups) and for the country look-up (ip-api.com's GET json). The app points every base URL
 * at this one server, so requests are dispatched by path alone. Replies are built from the files
 * in the data directory (settings.json, clips.json, ip_ranges.json, media/) plus in-memory state
 * (registered devices, seen popups, likes, seens); nothing is persisted.
 *
 * Errors: an unknown path answers 404 {"status":"fail"}; an unparseable body 400 {"status":"fail"};
 * like/seen/popup-seen for an unknown clip or popup answer 404 [{"Result":"NotFound"}] so the app's
 * error path runs; an address outside every range of ip_ranges.json answers 404 {"status":"fail"}.
 */
package stubs.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;

public final class BackendServer {
    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Path mediaDir;
    private final JsonArray parameters;
    private final JsonArray popups;
    private final JsonArray ranges;
    private final List<JsonObject> clips = new ArrayList<>(); // Likes and Seens are updated in place

    // In-memory state, keyed by AndroidId; guarded by synchronized (this).
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, Set<Integer>> seenPopups = new HashMap<>();
    private final Map<String, Set<Integer>> likedClips = new HashMap<>();
    private final Map<String, Set<Integer>> seenClips = new HashMap<>();

    private BackendServer(int port, Path dataDir) throws IOException {
        JsonObject settings = read(dataDir.resolve("settings.json")).getAsJsonObject();
        parameters = settings.getAsJsonArray("parameters");
        popups = settings.has("popups") ? settings.getAsJsonArray("popups") : new JsonArray();
        ranges = read(dataDir.resolve("ip_ranges.json")).getAsJsonArray();
        read(dataDir.resolve("clips.json")).getAsJsonArray().forEach(c -> clips.add(c.getAsJsonObject()));
        mediaDir = dataDir.resolve("media");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static BackendServer start(int port, Path dataDir) {
        try {
            BackendServer server = new BackendServer(port, dataDir);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data");
        System.out.println("Backend stand-in listening on " + start(port, data).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        int status;
        try {
            status = route(ex, path);
        } catch (RuntimeException e) { // bad JSON, missing or mistyped field
            status = send(ex, 400, fail(e.getClass().getSimpleName() + ": " + e.getMessage()));
        }
        System.out.println(ex.getRequestMethod() + " /" + path + " -> " + status);
        ex.close();
    }

    private int route(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        if (method.equals("GET") && path.equals("json")) return country(ex);
        if ((method.equals("GET") || method.equals("HEAD")) && path.startsWith("media/")) {
            return media(ex, path.substring("media/".length()));
        }
        if (!method.equals("POST")) return send(ex, 404, fail("unknown path"));
        String api = path.toLowerCase(Locale.ROOT); // the app sends "Api/Seen/Popup/Add" capitalised
        String base = baseUrl(ex);
        byte[] raw = ex.getRequestBody().readAllBytes();
        JsonObject b = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (this) {
            switch (api) {
                case "api/setting/list": return send(ex, 200, settings(str(b, "AndroidId"), base));
                case "api/user/add": return register(ex, b);
                case "api/seen/popup/add": return popupSeen(ex, b);
                case "api/like/add": return count(ex, b, "Likes", likedClips);
                case "api/seen/add": return count(ex, b, "Seens", seenClips);
                case "api/clip/list": return send(ex, 200, clipPage(b, base));
                case "api/clip/tags/list": return send(ex, 200, tags());
                default: return send(ex, 404, fail("unknown path"));
            }
        }
    }

    private JsonObject settings(String androidId, String base) {
        Set<Integer> seen = seenPopups.getOrDefault(androidId, Set.of());
        JsonArray t1 = new JsonArray();
        for (JsonElement e : popups) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (p.get("IsRequired").getAsBoolean() || !seen.contains(p.get("Id").getAsInt())) {
                String pic = p.get("Picture").getAsString();
                p.addProperty("Picture", pic.startsWith("http") ? pic : base + "media/" + pic);
                t1.add(p);
            }
        }
        JsonObject out = new JsonObject();
        out.add("T", parameters.deepCopy());
        out.add("T1", t1);
        return out;
    }

    private int register(HttpExchange ex, JsonObject b) throws IOException {
        String androidId = str(b, "AndroidId");
        if (androidId.isEmpty()) return send(ex, 400, fail("AndroidId is required"));
        JsonObject device = devices.get(androidId);
        String result = device == null ? "Success" : "Exist";
        if (device == null) {
            device = new JsonObject();
            device.addProperty("Id", devices.size() + 1);
            devices.put(androidId, device);
        }
        for (String k : List.of("AndroidId", "Country", "RegionName", "City", "Lat", "Lon", "Ip", "Version")) {
            device.addProperty(k, str(b, k)); // a repeated registration updates the stored location
        }
        JsonObject reply = new JsonObject();
        reply.add("Id", device.get("Id"));
        reply.addProperty("AndroidId", androidId);
        reply.addProperty("Result", result);
        JsonArray list = new JsonArray();
        list.add(reply);
        return send(ex, 200, list);
    }

    private int popupSeen(HttpExchange ex, JsonObject b) throws IOException {
        int popupId = b.get("PopupId").getAsInt();
        boolean known = false;
        for (JsonElement p : popups) known |= p.getAsJsonObject().get("Id").getAsInt() == popupId;
        if (!known) return send(ex, 404, result("NotFound"));
        seenPopups.computeIfAbsent(str(b, "AndroidId"), k -> new HashSet<>()).add(popupId);
        return send(ex, 200, result("Success"));
    }

    /** Adds one to the clip's Likes or Seens and records the clip for the device. */
    private int count(HttpExchange ex, JsonObject b, String field, Map<String, Set<Integer>> byDevice)
            throws IOException {
        int clipId = b.get("ClipId").getAsInt();
        JsonObject clip = clips.stream().filter(c -> c.get("Id").getAsInt() == clipId).findFirst().orElse(null);
        if (clip == null) return send(ex, 404, result("NotFound"));
        clip.addProperty(field, clip.get(field).getAsInt() + 1);
        byDevice.computeIfAbsent(str(b, "AndroidId"), k -> new HashSet<>()).add(clipId);
        return send(ex, 200, result("Success"));
    }

    private JsonArray clipPage(JsonObject b, String base) {
        String tag = str(b, "Tag").trim();
        int page = b.has("Page") ? b.get("Page").getAsInt() : 1;
        String androidId = str(b, "AndroidId");
        // CreateDate is ISO-8601 with one fixed layout, so string order is date order.
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject c) -> c.get("CreateDate").getAsString()).reversed();
        Stream<JsonObject> s = clips.stream();
        if (tag.equalsIgnoreCase("papular")) {
            s = s.sorted(Comparator.comparingInt((JsonObject c) -> c.get("Seens").getAsInt()).reversed().thenComparing(newest));
        } else if (tag.equalsIgnoreCase("recent")) {
            s = s.sorted(newest);
        } else {
            s = s.filter(c -> List.of(c.get("Tags").getAsString().toLowerCase(Locale.ROOT).split(","))
                    .contains(tag.toLowerCase(Locale.ROOT))).sorted(newest);
        }
        JsonArray out = new JsonArray();
        if (page < 1) return out;
        s.skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(c -> {
            int id = c.get("Id").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("Id", id);
            o.addProperty("Address", base + "media/" + c.get("Video").getAsString());
            o.addProperty("Thumbnail", base + "media/" + c.get("Thumbnail").getAsString());
            for (String k : List.of("Tags", "CreateDate", "Likes", "Seens", "ClipType")) o.add(k, c.get(k));
            o.addProperty("HasSeen", seenClips.getOrDefault(androidId, Set.of()).contains(id));
            o.addProperty("HasLike", likedClips.getOrDefault(androidId, Set.of()).contains(id));
            out.add(o);
        });
        return out;
    }

    private JsonArray tags() {
        Set<String> all = new TreeSet<>();
        for (JsonObject c : clips) {
            for (String t : c.get("Tags").getAsString().split(",")) if (!t.isBlank()) all.add(t.trim());
        }
        JsonArray out = new JsonArray();
        all.forEach(out::add);
        return out;
    }

    /** Answers like ip-api.com's GET json, looking the caller's address up in ip_ranges.json. */
    private int country(HttpExchange ex) throws IOException {
        // The address looked up is whatever connected to this socket, the loopback address when
        // the server is reached locally, while ip-api.com looks up the caller's public address.
        InetAddress addr = ex.getRemoteAddress().getAddress();
        for (JsonElement e : ranges) {
            JsonObject r = e.getAsJsonObject();
            if (inRange(addr, r.get("range").getAsString())) {
                JsonObject out = new JsonObject();
                out.addProperty("status", "success");
                // Only country, regionName, city, lat and lon are copied, unlike ip-api.com, whose
                // default json reply also carries fields such as countryCode, region, zip,
                // timezone and isp.
                for (String k : List.of("country", "regionName", "city", "lat", "lon")) out.add(k, r.get(k));
                out.addProperty("query", addr.getHostAddress());
                return send(ex, 200, out);
            }
        }
        return send(ex, 404, fail("no range holds " + addr.getHostAddress()));
    }

    /** range is "a.b.c.d/n" (or an IPv6 CIDR) or "first-last". */
    private static boolean inRange(InetAddress addr, String range) throws IOException {
        byte[] a = addr.getAddress();
        String[] p = range.split(range.contains("/") ? "/" : "-");
        byte[] first = InetAddress.getByName(p[0].trim()).getAddress(); // literals only, no DNS
        if (first.length != a.length) return false;
        BigInteger lo = new BigInteger(1, first);
        BigInteger hi;
        if (range.contains("/")) {
            int hostBits = first.length * 8 - Integer.parseInt(p[1].trim());
            lo = lo.shiftRight(hostBits).shiftLeft(hostBits);
            hi = lo.add(BigInteger.ONE.shiftLeft(hostBits)).subtract(BigInteger.ONE);
        } else {
            hi = new BigInteger(1, InetAddress.getByName(p[1].trim()).getAddress());
        }
        BigInteger v = new BigInteger(1, a);
        return v.compareTo(lo) >= 0 && v.compareTo(hi) <= 0;
    }

    private int media(HttpExchange ex, String name) throws IOException {
        Path file = mediaDir.resolve(name);
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !Files.isRegularFile(file)) {
            return send(ex, 404, fail("no such media"));
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".mp4") ? "video/mp4" : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(Files.size(file)));
            ex.sendResponseHeaders(200, -1);
            return 200;
        }
        ex.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
        return 200;
    }

    /** "http://<Host header>/", so media URLs work from wherever the server was reached. */
    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isBlank() ? url() : "http://" + host + "/";
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray result(String value) {
        JsonObject r = new JsonObject();
        r.addProperty("Result", value);
        JsonArray list = new JsonArray();
        list.add(r);
        return list;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("message", message);
        return o;
    }

    private static JsonElement read(Path file) throws IOException {
        return new JsonParser().parse(Files.readString(file));
    }

    private static int send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }
}
