package stubserver;

/*
 * Stub server: a small working replacement of the app's REST backend, which can't be had here.
 * It stores users, OTPs, tokens, used and rent tractors, implements, photos, enquiries and feedback in
 * memory; master data comes from ../../seed.json, placeholder images from ../../img. Listens on 127.0.0.1.
 * Run: java -cp gson-2.8.9.jar [-Dstub.port=8089] stubs/server/src/stubserver/StubServer.java (or env STUB_PORT).
 * It answers the paths the app calls under /api/, /common/ and /web/ (see route()), and images under
 * /img/<folder>/<file>. Every reply has "error" and "message" ([String]); mistakes come as 200 + error:true.
 * Signed-in calls send the token from sign-in as header Authorization, else 401; "others" holds image base paths.
 */

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.*;

public class StubServer {
    static final int PAGE = 10;
    static final String[] MONTHS = {"Jan", "Feb", "Mar", "April", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
    static final List<String> PARTS = List.of("right_image", "left_image", "front_side_image", "back_side_image", "front_tyre_image", "back_tyre_image");
    static final String BAD_PHOTO = "The photo could not be read, please choose another one";

    static class User { int id; String fname = "", lname = "", mobile, email, image, fbId, token; Integer state, city; JsonObject dealer; }

    /** A used tractor for sale, or (rent) a tractor for rent. */
    static class Tractor {
        int id, owner, brand, model, price, views, radius; boolean rent, sold; String year, month, hours, note, created;
        JsonObject extra = new JsonObject(); JsonArray impls = new JsonArray(); List<String> images = new ArrayList<>(); Map<Integer, String> buyers = new LinkedHashMap<>();
        String folder() { return rent ? "rent" : "used"; }
    }

    @SuppressWarnings("serial")
    static class Halt extends RuntimeException {
        final int code; final JsonObject body;
        Halt(int code, JsonObject body) { super(null, null, false, false); this.code = code; this.body = body; }
    }

    private final Path home;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SecureRandom rnd = new SecureRandom();
    private JsonObject seed;
    private Map<Integer, User> users;
    private Map<String, Integer> tokens;
    private Map<String, String> otps;
    private Set<String> down;
    private Map<Integer, Tractor> tractors;
    private Map<String, byte[]> images;
    private JsonArray feedback;
    private int nextId;

    public static void main(String[] args) throws IOException {
        String p = System.getProperty("stub.port", System.getenv("STUB_PORT"));
        start(p == null || p.isEmpty() ? 8089 : Integer.parseInt(p));
    }

    /** Starts on 127.0.0.1:port (0 picks a free port, see port()). */
    public static StubServer start(int port) throws IOException { return new StubServer(port, findHome()); }

    private StubServer(int port, Path home) throws IOException {
        this.home = home;
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        System.out.println("Stub server listening on http://127.0.0.1:" + port() + "/ (data " + home + ")");
    }

    public int port() { return http.getAddress().getPort(); }

    /** Forgets everything stored (users, tokens, OTPs, tractors, photos, feedback) and reloads seed.json. */
    public synchronized void reset() {
        try { seed = JsonParser.parseString(new String(Files.readAllBytes(home.resolve("seed.json")), UTF_8)).getAsJsonObject(); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        users = new LinkedHashMap<>(); tokens = new HashMap<>(); otps = new HashMap<>(); tractors = new LinkedHashMap<>();
        images = new HashMap<>(); feedback = new JsonArray(); nextId = 1; down = new HashSet<>();
    }

    /** The live seed data; a test may change it (e.g. version.versionCode) until the next reset(). */
    public synchronized JsonObject seed() { return seed; }

    public synchronized JsonArray feedback() { return feedback.deepCopy(); }

    /** A listing as stored here: the fields that the app sent, including those that no reply shows. */
    public synchronized String tractor(int id) { return new Gson().toJson(tractors.get(id)); }

    /** The next request for this method and path (e.g. "POST /api/user/feedback") gets 503, as from a server that is down. */
    public synchronized void failNext(String key) { down.add(key); }

    /** The OTP waiting for this mobile number, or null. */
    public synchronized String otp(String mobile) { return otps.get(mobile); }

    /** The folder of seed.json: the working directory or one above it, or its stubs/server. */
    static Path findHome() {
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent())
            for (Path c : List.of(d, d.resolve("stubs/server")))
                if (Files.isRegularFile(c.resolve("seed.json"))) return c;
        throw new IllegalStateException("seed.json not found; run from the project");
    }

    // ---------------------------------------------------------------- HTTP

    class Req {
        final String key, host; final Headers h; final byte[] body; final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>(); JsonObject json = new JsonObject(); Matcher g; int page = 1;

        Req(HttpExchange ex) throws IOException {
            key = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            h = ex.getRequestHeaders(); body = ex.getRequestBody().readAllBytes();
            host = h.getFirst("Host") != null ? h.getFirst("Host") : "127.0.0.1:" + port();
            Matcher p = Pattern.compile("(?:^|&)page=(\\d+)").matcher(Objects.toString(ex.getRequestURI().getRawQuery(), ""));
            if (p.find()) page = Math.max(1, Integer.parseInt(p.group(1)));
            String ct = Objects.toString(h.getFirst("Content-Type"), "");
            Matcher m = Pattern.compile("(?i)multipart/.*boundary=\"?([^\";]+)").matcher(ct);
            if (m.find()) multipart("--" + m.group(1));
            else try { JsonElement e = JsonParser.parseString(new String(body, UTF_8)); if (e.isJsonObject()) json = e.getAsJsonObject(); } catch (Exception ignored) { }
        }

        boolean is(String regex) { g = Pattern.compile(regex).matcher(key); return g.matches(); }
        int id(int group) { return Integer.parseInt(g.group(group)); }
        String img(String folder) { return "http://" + host + "/img/" + folder + "/"; }

        void multipart(String d) {
            String s = new String(body, ISO_8859_1);
            for (int i = s.indexOf(d); i >= 0 && !s.startsWith("--", i + d.length()); ) {
                int he = s.indexOf("\r\n\r\n", i), next = he < 0 ? -1 : s.indexOf("\r\n" + d, he + 4);
                if (next < 0) break;
                String head = s.substring(i + d.length(), he), name = attr(head, "name"), file = attr(head, "filename");
                byte[] data = s.substring(he + 4, next).getBytes(ISO_8859_1);
                if (name != null) { if (file != null) files.put(name, data); else fields.put(name, new String(data, UTF_8).trim()); }
                i = next + 2;
            }
        }
    }

    static String attr(String head, String a) { Matcher m = Pattern.compile("(?i)[; ]" + a + "=\"([^\"]*)\"").matcher(head); return m.find() ? m.group(1) : null; }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200; byte[] out; String type = "application/json; charset=utf-8";
        try {
            Req r = new Req(ex);
            Object res;
            synchronized (this) { res = route(r); }
            if (res instanceof byte[]) { out = (byte[]) res; type = "image/" + ext(out).substring(1).replace("jpg", "jpeg"); }
            else out = res.toString().getBytes(UTF_8);
        } catch (Halt h) { code = h.code; out = h.body.toString().getBytes(UTF_8); }
        catch (Exception e) { e.printStackTrace(); code = 500; out = env(true, "Server error: " + e).toString().getBytes(UTF_8); }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Object route(Req r) {
        if (down.remove(r.key)) throw new Halt(503, env(true, "Service unavailable"));
        if (r.is("GET /img/(\\w+)/([\\w.-]+)")) return image(r.g.group(1), r.g.group(2));
        if (r.is("GET /api/banner")) return banner(r);
        if (r.is("GET /api/seller/version-code")) return data(env(false), seed.get("version").deepCopy());
        if (r.is("GET /api/v22/get-safety-tips/(\\w+)")) return data(env(false), o("description", seed.getAsJsonObject("safety_tips").get(r.g.group(1))));
        if (r.is("POST /api/user/seller/otp")) return otp(r);
        if (r.is("POST /api/user/seller/login")) return login(r);
        if (r.is("POST /api/user/seller/mobile")) return verifyMobile(r);
        if (r.is("POST /api/user/seller/social")) return social(r);
        if (r.is("GET /api/user/dashboard")) return dashboard(r);
        if (r.is("GET /api/seller/profile")) return withOthers(r, data(env(false), userJson(auth(r), 2)));
        if (r.is("PUT /api/seller/profile")) return updateProfile(r);
        if (r.is("POST /api/uploadUserImage")) return uploadUserImage(r);
        if (r.is("POST /api/user/feedback")) return feedback(r);
        if (r.is("GET /api/brands")) return brands(r);
        if (r.is("GET /api/new-tractor/brand/model")) { auth(r); return allModels(); }
        if (r.is("GET /api/new-tractor/brand/model/(\\d+)")) { auth(r); return data(env(false), brandModels(need(find("brands", r.id(1)), "Unknown brand"))); }
        if (r.is("GET /api/implement/type")) return implementTypes();
        if (r.is("GET /common/city")) { auth(r); return data(env(false), cities(null)); }
        if (r.is("GET /common/state")) return states();
        if (r.is("GET /common/state/city/(\\d+)")) { need(find("states", r.id(1)), "Unknown state"); return data(env(false), cities(r.id(1))); }
        if (r.is("POST /api/tractor/old/search")) return search(r);
        if (r.is("POST /api/tractor/old/insert")) return insertUsed(r);
        if (r.is("POST /api/tractor/(old|rent)/upload/images")) return uploadPhotos(r, r.g.group(1).equals("rent"));
        if (r.is("GET /api/tractor/old/(\\d+)")) return usedDetails(r);
        if (r.is("GET /api/tractor/old/seller/(\\d+)")) return sellerDetails(r);
        if (r.is("GET /api/tractor/old/my/(\\w+)")) return myList(r, false, r.g.group(1));
        if (r.is("POST /api/tractor/(old)/(sold|unsold|delete)/(\\d+)") || r.is("POST /api/tractor/(rent)/(delete)/(\\d+)")) return change(r);
        if (r.is("GET /api/interested/buyer/old/(\\d+)")) return buyers(r);
        if (r.is("POST /api/tractor/rent")) { auth(r); return withOthers(r, data(env(false), rentJson(get(num(r.json, "rent_tractor_id"), true)))); }
        if (r.is("POST /api/tractor/rent/insert")) return insertRent(r);
        if (r.is("POST /api/implement/type/rent/upload/images")) return uploadImplement(r);
        if (r.is("GET /api/tractor/rent/my")) return myList(r, true, "all");
        if (r.is("POST /web/insert-(old|rent)-tractor")) return webInsert(r, r.g.group(1).equals("rent"));
        throw new Halt(404, env(true, "Unknown address: " + r.key));
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject o(Object... kv) { JsonObject j = new JsonObject(); for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]); return j; }

    static void put(JsonObject j, String k, Object v) {
        if (v != null) j.add(k, v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
    }

    static JsonObject env(boolean error, String... msgs) { JsonArray m = new JsonArray(); for (String s : msgs) m.add(s); return o("error", error, "message", m); }

    static JsonObject data(JsonObject env, JsonElement data) { env.add("data", data); return env; }

    static Halt fail(String... msgs) { return new Halt(200, env(true, msgs)); }

    static void check(List<String> errors) { if (!errors.isEmpty()) throw fail(errors.toArray(new String[0])); }

    static <T> T need(T v, String msg) { if (v == null) throw fail(msg); return v; }

    static String str(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || !e.isJsonPrimitive() ? null : e.getAsString().trim(); }

    static Integer num(JsonObject o, String k) { return toInt(str(o, k)); }

    static JsonObject obj(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e != null && e.isJsonObject() ? e.getAsJsonObject() : null; }

    static JsonArray arr(JsonObject o, String k) { JsonElement e = o.get(k); return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray(); }

    static Integer toInt(String s) { try { return s == null ? null : (int) Double.parseDouble(s.trim().replace(",", "")); } catch (NumberFormatException e) { return null; } }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static <T> T or(T a, T b) { return a != null ? a : b; }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

    static <T> List<T> slice(List<T> all, int page) { int from = Math.min(all.size(), (page - 1) * PAGE); return all.subList(from, Math.min(all.size(), from + PAGE)); }

    static int pages(int n) { return Math.max(1, (n + PAGE - 1) / PAGE); }

    JsonObject withOthers(Req r, JsonObject reply) {
        reply.add("others", o("userImagePath", r.img("user"), "usedTractorImagePath", r.img("used"), "brandLogoPath", r.img("brand"), "brandImagePath", r.img("brand"),
                "newTractorImagePath", r.img("rent"), "implementTypeImagePath", r.img("implement"), "rentTractorImplementTypeImagePath", r.img("implement"),
                "disclaimer", seed.get("disclaimer")));
        return reply;
    }

    // ---------------------------------------------------------------- seed look-ups and object shapes

    List<JsonObject> all(String k) { List<JsonObject> l = new ArrayList<>(); seed.getAsJsonArray(k).forEach(e -> l.add(e.getAsJsonObject())); return l; }

    JsonObject find(String k, Integer id) { return all(k).stream().filter(x -> num(x, "id").equals(id)).findFirst().orElse(null); }

    JsonObject tractorBrand(Integer id) { JsonObject b = find("brands", id); return b != null && !"implement".equals(str(b, "kind")) ? b : null; }

    JsonObject brandJson(Integer id) {
        JsonObject b = find("brands", id);
        return b == null ? null : o("brand_id", id, "brand_name", str(b, "name"), "brand_image", str(b, "logo"), "brand_type", str(b, "kind"),
                "implement".equals(str(b, "kind")) ? "implement_position" : "brand_position", num(b, "position"));
    }

    JsonObject modelJson(int id, boolean withBrand) {
        JsonObject m = find("models", id), d = find("drives", num(m, "drive"));
        return o("tractor_model_id", id, "tractor_model_name", str(m, "name"), "brand_id", num(m, "brand"), "exact_hp", str(m, "hp"),
                "drive", d == null ? null : o("drive_id", num(d, "id"), "drive_name", str(d, "name")), "brand", withBrand ? brandJson(num(m, "brand")) : null);
    }

    JsonObject brandModels(JsonObject b) {
        JsonArray list = new JsonArray();
        all("models").stream().filter(m -> num(m, "brand").equals(num(b, "id"))).forEach(m -> list.add(modelJson(num(m, "id"), false)));
        return o("brand_id", num(b, "id"), "brand_name", str(b, "name"), "data", list);
    }

    JsonObject stateJson(Integer id) { JsonObject s = find("states", id); return s == null ? null : o("state_id", id, "state_name", str(s, "name")); }

    /** Cities of one state, or of all when stateId is null. */
    JsonArray cities(Integer stateId) {
        JsonArray list = new JsonArray();
        for (JsonObject s : all("states"))
            if (stateId == null || stateId.equals(num(s, "id")))
                arr(s, "cities").forEach(c -> list.add(o("city_id", num(c.getAsJsonObject(), "id"), "city_name", str(c.getAsJsonObject(), "name"), "state_id", num(s, "id"))));
        return list;
    }

    JsonObject cityJson(Integer id) { for (JsonElement c : cities(null)) if (num(c.getAsJsonObject(), "city_id").equals(id)) return c.getAsJsonObject(); return null; }

    /** A rent unit by id ("4") or by a text naming it ("per Acre"). */
    JsonObject unit(String s) {
        return blank(s) ? null : all("units").stream().filter(u -> s.equals(str(u, "id")) || s.toLowerCase().contains(str(u, "name").toLowerCase())).findFirst().orElse(null);
    }

    static JsonObject unitJson(JsonObject u) { return o("unit_id", str(u, "id"), "unit_name", str(u, "name")); }

    static JsonObject typeJson(JsonObject t) { return o("implement_type_id", num(t, "id"), "implement_type_name", str(t, "name"), "image", str(t, "image")); }

    JsonObject userJson(User u, int level) { // 0 public, 1 with contact and dealer, 2 own account
        if (u == null) return null;
        JsonObject j = o("id", u.id, "first_name", u.fname, "last_name", u.lname, "profile_image", u.image, "state", stateJson(u.state), "city", cityJson(u.city));
        JsonObject d = u.dealer;
        if (level > 0) {
            put(j, "mobile", u.mobile);
            put(j, "email", u.email);
            if (d != null) put(j, "dealer", o("dealership_name", str(d, "dealership_name"), "dealer_type", str(d, "dealer_type"),
                    "tractor_brand", brandJson(num(d, "tractor_brand")), "implement_brand", brandJson(num(d, "implement_brand")),
                    "address", str(d, "address"), "pincode", str(d, "pincode"), "telephone", str(d, "telephone")));
        }
        if (level > 1) put(j, "token", u.token);
        return j;
    }

    // ---------------------------------------------------------------- images

    static String ext(byte[] b) {
        String head = b == null ? "" : new String(b, 0, Math.min(b.length, 12), ISO_8859_1);
        return head.startsWith("\u0089PNG") ? ".png" : head.startsWith("\u00ff\u00d8") ? ".jpg" : null;
    }

    /** Keeps a photo as <folder>/<folder><id>_<n>.<ext> and gives its file name. */
    String store(String folder, int id, byte[] bytes) {
        String name = folder + id + "_" + (nextId++) + need(ext(bytes), BAD_PHOTO);
        images.put(folder + "/" + name, bytes);
        return name;
    }

    byte[] image(String folder, String name) {
        byte[] b = images.get(folder + "/" + name);
        Path f = home.resolve("img").resolve(name);
        try { if (b == null && Files.isRegularFile(f)) b = Files.readAllBytes(f); } catch (IOException ignored) { }
        if (b == null) throw new Halt(404, env(true, "No such image"));
        return b;
    }

    // ---------------------------------------------------------------- master data

    JsonObject banner(Req r) {
        JsonObject d = new JsonObject(), b = seed.getAsJsonObject("banners");
        for (String kind : b.keySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement f : b.getAsJsonArray(kind)) list.add(o("image_url", r.img("banner") + f.getAsString()));
            d.add(kind, list);
        }
        return withOthers(r, data(env(false), d));
    }

    JsonObject brands(Req r) {
        List<String> kinds = List.of("new_tractor", "old_tractor", "implement");
        JsonArray list = new JsonArray();
        all("brands").stream().sorted(Comparator.comparing((JsonObject b) -> kinds.indexOf(str(b, "kind"))).thenComparing(b -> num(b, "position")))
                .forEach(b -> list.add(brandJson(num(b, "id"))));
        return withOthers(r, data(env(false), list));
    }

    JsonObject allModels() {
        JsonArray list = new JsonArray();
        all("brands").stream().map(this::brandModels).filter(bm -> bm.getAsJsonArray("data").size() > 0).forEach(list::add);
        return data(env(false), list);
    }

    JsonObject implementTypes() {
        JsonArray types = new JsonArray(), links = new JsonArray();
        for (JsonObject t : all("implement_types")) {
            types.add(typeJson(t));
            arr(t, "brands").forEach(b -> links.add(o("brand_id", b.getAsInt(), "type_id", num(t, "id"))));
        }
        return o("error", false, "message", new JsonArray(), "implement_types", types, "type", links);
    }

    JsonObject states() {
        JsonArray list = new JsonArray();
        all("states").forEach(s -> list.add(stateJson(num(s, "id"))));
        return data(env(false), list);
    }

    // ---------------------------------------------------------------- sign-in and account

    User auth(Req r) {
        Integer id = tokens.get(Objects.toString(r.h.getFirst("Authorization"), "").trim());
        User u = id == null ? null : users.get(id);
        if (u == null) throw new Halt(401, env(true, "Your session has expired, please sign in again"));
        return u;
    }

    User byMobile(String mobile) { return users.values().stream().filter(u -> mobile.equals(u.mobile)).findFirst().orElse(null); }

    static String mobileOf(JsonObject b) {
        String m = or(str(b, "mobile"), str(b, "mobile_no"));
        if (m == null || !m.matches("[6-9]\\d{9}")) throw fail("Please enter a valid 10 digit mobile number");
        return m;
    }

    User newUser() { User u = new User(); u.id = nextId++; users.put(u.id, u); return u; }

    JsonObject signedIn(Req r, User u, String msg) {
        byte[] t = new byte[16];
        rnd.nextBytes(t);
        u.token = String.format("%032x", new java.math.BigInteger(1, t));
        tokens.put(u.token, u.id);
        return withOthers(r, data(env(false, msg), userJson(u, 2)));
    }

    JsonObject otp(Req r) {
        Integer id = num(r.json, "id");
        try {
            String mobile = mobileOf(r.json), code = String.valueOf(1000 + rnd.nextInt(9000));
            if (id != null && id > 0 && !users.containsKey(id)) throw fail("Unknown user, please sign in again");
            otps.put(mobile, code);
            System.out.println("OTP for " + mobile + ": " + code);
            JsonObject reply = data(env(false, "An OTP has been sent to " + mobile), o("mobile_no", mobile));
            reply.addProperty("status_code", 200);
            return reply;
        } catch (Halt h) { // this reply is read by hand: status_code and data must be there
            h.body.addProperty("status_code", 422);
            h.body.add("data", new JsonObject());
            throw h;
        }
    }

    JsonObject login(Req r) {
        String mobile = mobileOf(r.json), want = otps.get(mobile);
        if (want == null) throw fail("Please ask for an OTP first");
        if (!want.equals(str(r.json, "otp"))) throw fail("Wrong OTP, please check the code");
        otps.remove(mobile);
        User u = byMobile(mobile);
        if (u == null) { u = newUser(); u.mobile = mobile; }
        return signedIn(r, u, "Welcome");
    }

    JsonObject verifyMobile(Req r) {
        User u = need(users.get(num(r.json, "id")), "Unknown user, please sign in again");
        String mobile = mobileOf(r.json), want = otps.get(mobile);
        if (want == null) throw fail("Please ask for an OTP first");
        if (!want.equals(str(r.json, "otp"))) throw fail("Wrong OTP, please check the code");
        otps.remove(mobile);
        User other = byMobile(mobile);
        if (other != null && other != u) { // the number already has an account: join the two into it
            if (other.fbId == null) other.fbId = u.fbId;
            if (blank(other.fname)) { other.fname = u.fname; other.lname = u.lname; }
            if (blank(other.email)) other.email = u.email;
            for (Tractor t : tractors.values()) if (t.owner == u.id) t.owner = other.id;
            users.remove(u.id);
            int gone = u.id;
            tokens.values().removeIf(v -> v == gone);
            u = other;
        }
        u.mobile = mobile;
        return signedIn(r, u, "Mobile number verified");
    }

    JsonObject social(Req r) {
        String fb = str(r.json, "facebook_id"), name = or(str(r.json, "name"), "");
        if (blank(fb)) throw fail("Facebook sign-in failed, please try again");
        User u = users.values().stream().filter(x -> fb.equals(x.fbId)).findFirst().orElse(null);
        if (u == null) {
            u = newUser();
            u.fbId = fb;
            int sp = name.indexOf(' ');
            u.fname = or(str(r.json, "first_name"), sp < 0 ? name : name.substring(0, sp));
            u.lname = or(str(r.json, "last_name"), sp < 0 ? "" : name.substring(sp + 1));
            u.email = str(r.json, "email");
        }
        return signedIn(r, u, "Welcome");
    }

    JsonObject updateProfile(Req r) {
        User u = auth(r);
        JsonObject b = r.json, d = obj(b, "dealer"), tb = obj(d, "tractor_brand"), ib = obj(d, "implement_brand"), city = cityJson(num(obj(b, "city"), "city_id"));
        String fn = str(b, "first_name"), email = str(b, "email"), pin = str(d, "pincode"), type = or(str(d, "dealer_type"), "broker");
        Integer st = num(obj(b, "state"), "state_id"), tbId = num(tb, "id"), ibId = num(ib, "id");
        List<String> e = new ArrayList<>();
        if (blank(fn)) e.add("Please enter your first name");
        if (stateJson(st) == null) e.add("Please select your state");
        if (city == null || !num(city, "state_id").equals(st)) e.add("Please select a city of your state");
        if (!blank(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) e.add("Please enter a valid e-mail address");
        if (!List.of("new", "old", "broker").contains(type)) e.add("Please choose the dealer type");
        if (tbId != null && tractorBrand(tbId) == null) e.add("Unknown tractor brand");
        if (ibId != null && !"implement".equals(str(find("brands", ibId), "kind"))) e.add("Unknown implement brand");
        if (!blank(pin) && !pin.matches("\\d{6}")) e.add("Please enter a valid 6 digit pincode");
        check(e);
        u.fname = fn; u.lname = or(str(b, "last_name"), ""); u.email = blank(email) ? null : email; u.state = st; u.city = num(city, "city_id");
        if (d != null) u.dealer = o("dealership_name", str(d, "dealership_name"), "dealer_type", type, "tractor_brand", tbId, "implement_brand", ibId,
                "address", str(d, "address"), "pincode", pin, "telephone", str(d, "telephone"));
        return withOthers(r, data(env(false, "Your profile is updated"), userJson(u, 2)));
    }

    JsonObject uploadUserImage(Req r) {
        User u = auth(r);
        u.image = store("user", u.id, need(r.files.get("user_image"), "Please choose a photo"));
        return withOthers(r, data(env(false, "Your photo is updated"), o("image_name", u.image)));
    }

    JsonObject feedback(Req r) {
        User u = auth(r);
        if (blank(str(r.json, "message"))) throw fail("Please write your feedback");
        feedback.add(o("user_id", u.id, "feedback_type", str(r.json, "feedback_type"), "message", str(r.json, "message"), "created_at", now()));
        return env(false, "Thank you for your feedback");
    }

    JsonObject dashboard(Req r) {
        User u = auth(r);
        int mine = 0, sold = 0, rent = 0;
        for (Tractor t : tractors.values()) {
            if (t.owner != u.id) continue;
            if (t.rent) rent++;
            else { mine++; sold += t.sold ? 1 : 0; }
        }
        return data(env(false), o("uploaded_old_tractor_list", "" + mine, "sold_old_tractor", "" + sold, "pending_sell_old_tractor", "" + (mine - sold),
                "uploaded_rent_tractor", "" + rent));
    }

    // ---------------------------------------------------------------- tractors (used and rent)

    Tractor get(Integer id, boolean rent) {
        Tractor t = id == null ? null : tractors.get(id);
        if (t == null || t.rent != rent) throw fail(rent ? "This rent tractor is no longer listed" : "This tractor is no longer listed");
        return t;
    }

    Tractor mine(User u, Integer id, boolean rent) { Tractor t = get(id, rent); if (t.owner != u.id) throw fail("This tractor is not yours"); return t; }

    /** Checks brand and model (and the errors found so far), then stores a new tractor of this owner. */
    Tractor add(User u, boolean rent, Integer brand, Integer model, List<String> e) {
        JsonObject m = find("models", model);
        if (tractorBrand(brand) == null) e.add("Please select the tractor brand");
        else if (m == null || !num(m, "brand").equals(brand)) e.add("Please select a model of this brand");
        check(e);
        Tractor t = new Tractor();
        t.id = nextId++; t.owner = u.id; t.rent = rent; t.brand = brand; t.model = model; t.created = now();
        tractors.put(t.id, t);
        return t;
    }

    static void usedChecks(Integer price, String year, String month, List<String> e) {
        Integer y = toInt(year);
        if (y == null || y < 1950 || y > Calendar.getInstance().get(Calendar.YEAR)) e.add("Please select the year of manufacture");
        if (blank(month)) e.add("Please select the month of manufacture");
        if (price == null || price <= 0) e.add("Please enter the expected price");
    }

    JsonObject insertUsed(Req r) {
        User u = auth(r);
        JsonObject b = r.json;
        List<String> e = new ArrayList<>();
        if (blank(str(b, "hours"))) e.add("Please select the hours driven");
        usedChecks(num(b, "tractor_price"), str(b, "tractor_year"), str(b, "tractor_month"), e);
        Tractor t = add(u, false, num(obj(b, "brand"), "brand_id"), num(obj(b, "tractor_model"), "tractor_model_id"), e);
        t.price = num(b, "tractor_price"); t.year = str(b, "tractor_year"); t.month = str(b, "tractor_month"); t.hours = str(b, "hours");
        for (String k : List.of("rto_no", "tractor_rc_doc", "noc", "tractor_owner", "engine_condition", "tyre_condition", "about_us")) put(t.extra, k, str(b, k));
        return data(env(false, "Your tractor is saved"), o("used_tractor_id", t.id));
    }

    JsonObject uploadPhotos(Req r, boolean rent) {
        String key = rent ? "rent_tractor_id" : "used_tractor_id";
        Tractor t = mine(auth(r), toInt(r.fields.get(key)), rent);
        List<byte[]> got = new ArrayList<>();
        for (String p : PARTS.subList(0, rent ? 4 : 6)) if (r.files.containsKey(p) && r.files.get(p).length > 0) got.add(r.files.get(p));
        if (got.isEmpty()) throw fail("Please add the photos of your tractor");
        if (got.stream().anyMatch(b -> ext(b) == null)) throw fail(BAD_PHOTO);
        got.forEach(b -> t.images.add(store(t.folder(), t.id, b)));
        return data(env(false, rent ? "Your tractor photos are uploaded" : "Your tractor is listed for sale"), o(key, t.id));
    }

    /** The tractor's photos as [{key: file name}]. */
    static JsonArray photos(Tractor t, String key) { JsonArray a = new JsonArray(); t.images.forEach(n -> a.add(o(key, n))); return a; }

    static JsonElement first(JsonArray a) { return a.size() > 0 ? a.get(0) : null; }

    JsonObject usedJson(Tractor t, int userLevel) {
        JsonObject m = modelJson(t.model, true);
        JsonArray imgs = photos(t, "used_tractor_image");
        JsonObject j = o("used_tractor_id", "" + t.id, "brand_id", t.brand, "used_tractor_brand", brandJson(t.brand), "used_tractor_model", m,
                "drive", m.get("drive"), "tractor_price", "" + t.price, "hours", t.hours, "tractor_year", t.year, "tractor_month", t.month,
                "view", "" + t.views, "sold_status", t.sold ? "1" : "0", "created_at", t.created,
                "single_used_tractor_image", first(imgs), "multiple_used_tractor_image", imgs, "user", userJson(users.get(t.owner), userLevel));
        t.extra.entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
        return j;
    }

    /** Ids picked in one filter list: [{"brand_id":3}]. */
    static Set<Integer> picks(JsonObject f, String k, String key) {
        Set<Integer> s = new HashSet<>();
        for (JsonElement e : arr(f, k)) s.add(num(e.getAsJsonObject(), key));
        return s;
    }

    /** {min,max} (max 0 = no limit) from p's lo and hi; null when both are absent. */
    static long[] range(JsonObject p, String lo, String hi) {
        Integer a = num(p, lo), b = num(p, hi);
        return a == null && b == null ? null : new long[]{a == null ? 0 : a, b == null || b == 0 ? Long.MAX_VALUE : b};
    }

    /** "Less than 500 Hrs" -> 0..499, "500 - 1000 Hrs" -> 500..1000, "above 10000 Hrs" -> 10001.., "1200" -> 1200; null when unknown. */
    static long[] hoursRange(String h) {
        List<Long> n = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(or(h, ""));
        while (m.find()) n.add(Long.parseLong(m.group()));
        if (n.isEmpty()) return null;
        String l = h.toLowerCase();
        if (l.contains("less")) return new long[]{0, n.get(0) - 1};
        if (l.contains("above")) return new long[]{n.get(0) + 1, Long.MAX_VALUE};
        return new long[]{n.get(0), n.get(n.size() - 1)};
    }

    boolean matches(Tractor t, JsonObject f) {
        Set<Integer> brands = picks(f, "brands", "brand_id"), models = picks(f, "models", "tractor_model_id"), cities = picks(f, "city", "city_id");
        JsonObject p = obj(f, "price");
        long[] price = or(range(p, "min_price", "max_price"), range(p, "price_from", "price_to")), hours = hoursRange(t.hours),
                driven = range(obj(f, "driven"), "min_driven", "max_driven");
        return (brands.isEmpty() || brands.contains(t.brand)) && (models.isEmpty() || models.contains(t.model))
                && (cities.isEmpty() || cities.contains(users.get(t.owner).city)) && (price == null || (t.price >= price[0] && t.price <= price[1]))
                && (driven == null || hours == null || (hours[1] >= driven[0] && hours[0] <= driven[1]));
    }

    JsonObject search(Req r) {
        User u = auth(r);
        JsonObject f = obj(r.json, "filter");
        List<Tractor> hits = new ArrayList<>();
        for (Tractor t : tractors.values()) if (!t.rent && t.owner != u.id && matches(t, f)) hits.add(0, t);
        JsonArray list = new JsonArray();
        slice(hits, r.page).forEach(t -> list.add(usedJson(t, 0)));
        return withOthers(r, data(env(false), o("last_page", pages(hits.size()), "data", list)));
    }

    JsonObject usedDetails(Req r) {
        User u = auth(r);
        Tractor t = get(r.id(1), false);
        if (t.owner != u.id) t.views++;
        return withOthers(r, data(env(false), usedJson(t, 0)));
    }

    JsonObject sellerDetails(Req r) {
        User u = auth(r);
        Tractor t = get(r.id(1), false);
        if (t.owner == u.id) throw fail("This is your own tractor");
        if (t.sold) throw fail("This tractor is already sold");
        t.buyers.putIfAbsent(u.id, now());
        return data(env(false, "The seller can see that you are interested"), usedJson(t, 1));
    }

    JsonObject buyers(Req r) {
        Tractor t = mine(auth(r), r.id(1), false);
        JsonArray list = new JsonArray();
        t.buyers.forEach((id, at) -> list.add(o("used_tractor_id", "" + t.id, "user", userJson(users.get(id), 1), "created_at", at)));
        return data(env(false), list);
    }

    JsonObject myList(Req r, boolean rent, String f) {
        User u = auth(r);
        if (!List.of("all", "pending", "sold").contains(f)) throw fail("Unknown filter " + f);
        List<Tractor> mine = new ArrayList<>();
        for (Tractor t : tractors.values()) if (t.owner == u.id && t.rent == rent && (f.equals("all") || t.sold == f.equals("sold"))) mine.add(0, t);
        JsonArray list = new JsonArray();
        for (Tractor t : slice(mine, r.page)) {
            JsonObject b = find("brands", t.brand), m = modelJson(t.model, false), c = cityJson(u.city);
            String image = t.images.isEmpty() ? null : r.img(t.folder()) + t.images.get(0), logo = r.img("brand") + str(b, "logo");
            list.add(rent ? o("id", t.id, "trBrand", str(b, "name"), "trModel", str(m, "tractor_model_name"), "drive", str(obj(m, "drive"), "drive_name"),
                    "radius", "" + t.radius, "hp", str(m, "exact_hp"), "uploadedDate", t.created, "image", image, "brandImage", logo)
                    : o("id", "" + t.id, "name", str(b, "name") + " " + str(m, "tractor_model_name"), "seller", (u.fname + " " + u.lname).trim(),
                    "city", c == null ? "" : str(c, "city_name"), "image", image, "price", "" + t.price, "usersViews", "" + t.views, "soldStatus", t.sold ? "1" : "0",
                    "hours", or(t.hours, ""), "modelYear", t.year, "brandImage", logo, "buyersCount", "" + t.buyers.size()));
        }
        JsonObject reply = data(env(false), list);
        put(reply, "pages", pages(mine.size()));
        if (!rent) put(reply, "base_url", r.img("used"));
        return reply;
    }

    JsonObject change(Req r) {
        boolean rent = r.g.group(1).equals("rent"), del = r.g.group(2).equals("delete");
        Tractor t = mine(auth(r), r.id(3), rent);
        if (del) { tractors.remove(t.id); t.images.forEach(n -> images.remove(t.folder() + "/" + n)); }
        else t.sold = r.g.group(2).equals("sold");
        String msg = del ? "Your tractor is deleted" : t.sold ? "Marked as sold" : "Marked as not sold";
        return data(env(false, msg), o(rent ? "rent_tractor_id" : "used_tractor_id", t.id, "sold_status", rent ? null : t.sold ? "1" : "0"));
    }

    // ---------------------------------------------------------------- rent

    /** Checks one implement row and adds it; a named photo must be one uploaded before. */
    void implement(JsonArray out, Integer type, String rate, JsonObject unit, String image, List<String> e) {
        Integer rt = toInt(rate);
        JsonObject ty = find("implement_types", type);
        if (ty == null) e.add("Please select the implement type");
        else if (rt == null || rt <= 0) e.add("Please enter the rent of " + str(ty, "name"));
        else if (unit == null) e.add("Please choose per hour or per acre");
        else if (!blank(image) && !images.containsKey("implement/" + image)) e.add("Please add the implement photo again");
        else out.add(o("type", type, "rate", "" + rt, "unit", str(unit, "id"), "image", blank(image) ? null : image));
    }

    JsonObject rentJson(Tractor t) {
        JsonObject m = modelJson(t.model, false);
        JsonArray impls = new JsonArray(), imgs = photos(t, "tractor_image_name");
        for (JsonElement e : t.impls) {
            JsonObject i = e.getAsJsonObject(), type = typeJson(find("implement_types", num(i, "type")));
            put(type, "image", str(i, "image"));
            impls.add(o("rate", str(i, "rate"), "unit", unitJson(unit(str(i, "unit"))), "implement_type", type));
        }
        return o("rent_tractor_id", t.id, "rent_tractor_brand", brandJson(t.brand), "tractor_model", m, "exact_hp", m.get("exact_hp"),
                "drive", m.get("drive"), "user", userJson(users.get(t.owner), 0),
                "rent_tractor_table", o("tractor_image", first(imgs)), "rent_tractor_implements", impls);
    }

    JsonObject insertRent(Req r) {
        User u = auth(r);
        JsonObject b = r.json;
        List<String> e = new ArrayList<>();
        JsonArray impls = new JsonArray(), list = arr(b, "implement_type_list");
        if (toInt(str(b, "tractor_year")) == null) e.add("Please select the year of manufacture");
        if (blank(str(b, "tractor_month"))) e.add("Please select the month of manufacture");
        if (blank(str(b, "hours"))) e.add("Please select the hours driven");
        if (list.size() > 5) e.add("You can add up to five implements");
        for (JsonElement x : list) {
            JsonObject i = x.isJsonObject() ? x.getAsJsonObject() : null;
            implement(impls, num(i, "implement_type_id"), str(i, "rate"), unit(str(i, "unit_id")), str(i, "implement_type_image"), e);
        }
        Integer radius = num(b, "radious");
        if (radius == null || radius <= 0) e.add("Please enter the working radius");
        Tractor t = add(u, true, num(obj(b, "brand"), "brand_id"), num(obj(b, "tractor_model"), "tractor_model_id"), e);
        t.year = str(b, "tractor_year"); t.month = str(b, "tractor_month"); t.hours = str(b, "hours"); t.radius = radius; t.note = or(str(b, "note"), ""); t.impls = impls;
        return data(env(false, "Your tractor is listed for rent"), o("rent_tractor_id", t.id));
    }

    JsonObject uploadImplement(Req r) {
        User u = auth(r);
        JsonObject type = find("implement_types", toInt(r.fields.get("implement_type_id")));
        List<String> e = new ArrayList<>();
        JsonArray row = new JsonArray();
        implement(row, num(type, "id"), r.fields.get("rate"), unit(r.fields.get("rate_per")), null, e);
        if (!r.files.containsKey("image_name")) e.add("Please add a photo of the implement");
        check(e);
        JsonObject i = row.get(0).getAsJsonObject();
        return withOthers(r, data(env(false, "Implement added"), o("implement_type_id", num(type, "id"), "implement_type_name", str(type, "name"),
                "image", store("implement", u.id, r.files.get("image_name")), "rate", str(i, "rate"), "unit", unitJson(unit(str(i, "unit"))))));
    }

    /** The one-page sell and rent forms: no token, the owner is "seller", one photo as a data URI. */
    JsonObject webInsert(Req r, boolean rent) {
        JsonObject b = r.json;
        User u = need(users.get(num(b, "seller")), "Please sign in again");
        byte[] img = null;
        try { img = Base64.getMimeDecoder().decode(or(str(b, "tractor_image"), "").replaceFirst("^data:[^,]*,", "")); } catch (IllegalArgumentException ignored) { }
        List<String> e = new ArrayList<>();
        if (ext(img) == null) e.add("Please add a photo of your tractor");
        JsonArray impls = new JsonArray();
        Integer mi = num(b, "month"), radius = num(b, "radius");
        String month = mi != null && mi >= 1 && mi <= 12 ? MONTHS[mi - 1] : null;
        if (rent) {
            for (JsonElement x : arr(b, "implements")) {
                JsonObject i = x.isJsonObject() ? x.getAsJsonObject() : null;
                implement(impls, num(i, "implement_type_master_id"), str(i, "implement_rate"), unit(str(i, "implement_rate_per")), null, e);
            }
            if (radius == null || radius <= 0) e.add("Please enter the working radius");
        } else usedChecks(num(b, "tractor_price"), str(b, "year"), month, e);
        Tractor t = add(u, rent, num(b, "manufacturer_id"), num(b, "model_id"), e);
        if (rent) { t.radius = radius; t.note = or(str(b, "note"), ""); t.impls = impls; }
        else { t.price = num(b, "tractor_price"); t.year = str(b, "year"); t.month = month; t.hours = or(str(b, "hours"), ""); put(t.extra, "rto_no", str(b, "registration_number")); }
        t.images.add(store(t.folder(), t.id, img));
        return data(env(false, rent ? "Your tractor is listed for rent" : "Your tractor is uploaded"), o(rent ? "rent_tractor_id" : "used_tractor_id", t.id));
    }
}
