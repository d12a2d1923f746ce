/*
 * Serves a JSON API over plain HTTP on the loopback address, keeping its state in in-memory maps.
 * The catalogue is read once from a JSON file; each city's places are split off, and its count of
 * special places and its per-category counts (a child category also counting toward its parent)
 * are computed up front. Each request's form body, bearer token and path, with the /api/v1/ prefix
 * removed, go through answer. Guest registration and login need no token, and every other path
 * needs one the server issued. Unknown paths with a valid token give 404, a missing or unknown
 * token gives 401, and runtime failures give 500. Registration runs register2 then verify2, and
 * recovery runs remember1, remember2 and remember3 in that order.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's own server (https://service.example/api/v1/... and
 * https://travel-app.example/api/v1/city/...), and on its own terms for the SMS gateway (codes are
 * printed, not sent) and the payment gateway (orders stay unpaid; only test code may set
 * {@link Order#paid}). Form POSTs in, JSON out; the session token comes in the header
 * "Authorization: Bearer &lt;token&gt;". Accounts, tokens, codes and orders live in memory; the
 * catalogue and the plans come from catalogue.json beside this file.
 */
public class GuideServer {
    public static final String DEFAULT_DATA = "stubs/server/catalogue.json";
    static final ObjectMapper M = new ObjectMapper();
    static final SecureRandom RND = new SecureRandom();
    static final long DAY = 24L * 60 * 60 * 1000;

    public static class Account {
        public String mobile, email, password, name, fcmToken = "";
        public int views;
        public List<String> favorites = new ArrayList<>();
        boolean recoveryVerified;
    }

    public static class Order {
        public String oid, mobile, sku;
        public long created, days;
        /** The billing stand-in never sets this; only tests may. */
        public volatile boolean paid;
    }

    /** Catalogue version ("v" of cities, acities and vcities); tests may change it. */
    public volatile String version;
    /** "app" of vcities: "" = no update, "351" = optional update, "-351" = forced. */
    public volatile String appVersion = "";
    public int guestViews = 3;
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    final Map<String, Account> tokens = new ConcurrentHashMap<>();
    final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, String> pendingPasswords = new ConcurrentHashMap<>();
    final List<String> logTypes = Collections.synchronizedList(new ArrayList<>());
    final List<String> locations = Collections.synchronizedList(new ArrayList<>());
    final ObjectNode data;
    final Map<String, ObjectNode> cities = new LinkedHashMap<>();
    final Map<String, ArrayNode> places = new HashMap<>();
    HttpServer http;
    ExecutorService pool;

    public GuideServer(File dataFile) throws IOException {
        data = (ObjectNode) M.readTree(dataFile);
        version = data.path("v").asText("1");
        Map<String, String> parent = new HashMap<>();
        for (JsonNode c : data.get("categories"))
            for (JsonNode k : c.path("categories")) parent.put(k.get("_id").asText(), c.get("_id").asText());
        for (JsonNode n : data.get("cities")) {
            ObjectNode city = ((ObjectNode) n).deepCopy();
            ArrayNode pl = city.has("places") ? (ArrayNode) city.remove("places") : M.createArrayNode();
            // scount = special places, ccount = places per category id, parents counting their children
            Map<String, Integer> ccount = new LinkedHashMap<>();
            for (JsonNode c : data.get("categories")) {
                ccount.put(c.get("_id").asText(), 0);
                for (JsonNode k : c.path("categories")) ccount.put(k.get("_id").asText(), 0);
            }
            int scount = 0;
            for (JsonNode p : pl) {
                if (p.path("s").asBoolean()) scount++;
                java.util.Set<String> ids = new java.util.HashSet<>();
                ids.add(p.path("cat_id").asText());
                for (JsonNode id : p.path("category_ids")) ids.add(id.asText());
                for (String id : new ArrayList<>(ids)) if (parent.containsKey(id)) ids.add(parent.get(id));
                for (String id : ids) if (ccount.containsKey(id)) ccount.merge(id, 1, Integer::sum);
            }
            city.put("scount", scount);
            city.set("ccount", M.valueToTree(ccount));
            cities.put(city.get("_id").asText(), city);
            places.put(city.get("_id").asText(), pl);
        }
    }

    public static GuideServer start(int port) throws IOException {
        return start(port, new File(DEFAULT_DATA));
    }

    public static GuideServer start(int port, File dataFile) throws IOException {
        GuideServer s = new GuideServer(dataFile);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "guide-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        GuideServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                new File(args.length > 1 ? args[1] : DEFAULT_DATA));
        System.out.println(s.origin());
    }

    // ---- for tests ----

    public List<String> getLogTypes() {
        return new ArrayList<>(logTypes);
    }

    /** Received locations as "lat,long". */
    public List<String> getLocations() {
        return new ArrayList<>(locations);
    }

    /** The last SMS code sent to this mobile (register2 or remember1), or null. */
    public String getSmsCode(String mobile) {
        return codes.get(mobile);
    }

    public Account getAccount(String mobileOrEmail) {
        return find(mobileOrEmail);
    }

    public Account addAccount(String mobile, String email, String password, String name) {
        Account a = new Account();
        a.mobile = mobile;
        a.email = email;
        a.password = password;
        a.name = name;
        a.views = guestViews;
        accounts.put(mobile, a);
        return a;
    }

    /** Sets a city's "v" as acities answers it. */
    public void setCityVersion(String cityId, String v) {
        cities.get(cityId).put("v", v);
    }

    // ---- HTTP ----

    static class Http401 extends RuntimeException {
    }

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        ObjectNode out;
        try {
            Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            String path = ex.getRequestURI().getPath().replaceFirst("^/api/v1/", "");
            out = answer(path, p, token);
            if (out == null) {
                status = 404;
                out = err("not found");
            }
        } catch (Http401 e) {
            status = 401;
            out = err("unauthorized");
        } catch (RuntimeException e) {
            status = 500;
            out = err(String.valueOf(e));
        }
        byte[] body = M.writeValueAsBytes(out);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    ObjectNode answer(String path, Map<String, String> p, String token) {
        switch (path) {
            case "subscriber/guest_register":
                return guestRegister(p);
            case "subscriber/login":
                return login(p);
        }
        Account a = token == null ? null : tokens.get(token);
        if (a == null) throw new Http401();
        ObjectNode o = M.createObjectNode();
        switch (path) {
            case "subscriber/detail":
                return o.set("user", user(a));
            case "subscriber/logout":
                return logout(a, token, p);
            case "subscriber/register2":
                return register(p);
            case "subscriber/verify2":
                return verify(p);
            case "subscriber/remember1":
                return remember1(p);
            case "subscriber/remember2":
                return remember2(p);
            case "subscriber/remember3":
                return remember3(p);
            case "subscriber/fcm-update":
                a.fcmToken = p.getOrDefault("FCMToken", "");
                return o.put("message", "ok");
            case "subscriber/location":
                locations.add(p.get("lat") + "," + p.get("long"));
                return o.put("message", "ok");
            case "subscriber/log":
                logTypes.add(p.get("type"));
                return o.put("message", "ok");
            case "subscriber/views-update":
                a.views = Math.min(a.views, Integer.parseInt(p.get("views")));
                return o.put("message", "ok");
            case "subscriber/favorites-update":
                String fav = p.getOrDefault("fav", "none");
                a.favorites = fav.equals("none") || fav.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(fav.split(",")));
                return o.put("message", "ok");
            case "subscriptions":
                return o.set("subscriptions", data.get("subscriptions"));
            case "card":
                return card(a, p);
            case "checkout":
                return checkout(a, p);
            case "city/cities":
                o = catalogue();
                int downloadable = 0;
                for (ObjectNode c : cities.values()) if (c.path("status").asInt() == 2) downloadable++;
                return o.put("ccities", String.valueOf(downloadable));
            case "city/acities":
                return catalogue();
            case "city/vcities":
                return o.put("app", appVersion).put("v", version);
            case "city/city":
                ObjectNode city = cities.get(p.getOrDefault("city_id", ""));
                if (city == null || city.path("status").asInt() != 2) return err("شهر پیدا نشد");
                o.set("city", city);
                return o.set("places", places.get(city.get("_id").asText()));
        }
        return null;
    }

    ObjectNode catalogue() {
        ObjectNode o = M.createObjectNode().put("v", version);
        o.set("provinces", data.get("provinces"));
        o.set("transports", data.get("transports"));
        o.set("categories", data.get("categories"));
        ArrayNode list = o.putArray("cities");
        cities.values().forEach(list::add);
        return o;
    }

    // ---- accounts ----

    Account find(String mobileOrEmail) {
        if (mobileOrEmail == null || mobileOrEmail.isEmpty()) return null;
        Account a = accounts.get(mobileOrEmail);
        if (a != null) return a;
        for (Account b : accounts.values()) if (mobileOrEmail.equalsIgnoreCase(b.email)) return b;
        return null;
    }

    String newToken(Account a) {
        String t = random(32, "abcdefghijklmnopqrstuvwxyz0123456789");
        tokens.put(t, a);
        return t;
    }

    static String random(int n, String chars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(RND.nextInt(chars.length())));
        return sb.toString();
    }

    // The free-views quota only goes down: a count the app sends is kept when it is lower.
    Account newGuest(String views) {
        Account a = new Account();
        a.mobile = "xx" + random(9, "0123456789");
        a.password = random(12, "abcdefghijkmnpqrstuvwxyz23456789");
        a.name = "مهمان";
        a.views = views != null && views.matches("-?\\d+") ? Math.min(Integer.parseInt(views), guestViews) : guestViews;
        accounts.put(a.mobile, a);
        return a;
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    static ObjectNode err(String message) {
        return M.createObjectNode().put("error", message);
    }

    ObjectNode user(Account a) {
        ObjectNode u = M.createObjectNode().put("mobile", a.mobile).put("views", a.views);
        // a missing name or e-mail is left out: the app reads it as null
        if (a.name != null) u.put("name", a.name);
        if (a.email != null) u.put("email", a.email);
        ArrayNode fav = u.putArray("favorites");
        a.favorites.forEach(fav::add);
        ArrayNode subs = u.putArray("subs_data");
        for (Order o : orders.values())
            if (o.paid && o.mobile.equals(a.mobile))
                subs.addObject().put("s", true).put("sdt", String.valueOf(o.created))
                        .put("edt", String.valueOf(o.created + o.days * DAY)).put("oid", o.oid);
        return u;
    }

    /** Answer of a successful login: timestamp, user and a fresh token. */
    ObjectNode session(Account a) {
        ObjectNode o = M.createObjectNode().put("timestamp", now());
        o.set("user", user(a));
        return o.put("token", newToken(a));
    }

    ObjectNode guestRegister(Map<String, String> p) {
        if (!"GUEST_REGISTER_TOKEN".equals(p.get("tkn"))) throw new Http401();
        Account a = newGuest(p.get("views"));
        if (p.containsKey("FCMToken")) a.fcmToken = p.get("FCMToken");
        return M.createObjectNode().put("timestamp", now()).put("mobile", a.mobile).put("password", a.password)
                .put("token", newToken(a)).put("views", String.valueOf(a.views)).put("fcmToken", a.fcmToken);
    }

    ObjectNode login(Map<String, String> p) {
        Account a = find(p.get("email_phone"));
        if (a == null || !a.password.equals(p.get("password")))
            return err("شماره موبایل یا رمز عبور اشتباه است");
        String views = p.get("views");
        if (views != null && views.matches("-?\\d+")) a.views = Math.min(a.views, Integer.parseInt(views));
        if (p.containsKey("FCMToken")) a.fcmToken = p.get("FCMToken");
        return session(a);
    }

    ObjectNode logout(Account a, String token, Map<String, String> p) {
        tokens.remove(token);
        String views = p.get("views");
        if (views != null && views.matches("-?\\d+")) a.views = Math.min(a.views, Integer.parseInt(views));
        Account g = newGuest(views);
        if (p.containsKey("FCMToken")) g.fcmToken = p.get("FCMToken");
        return session(g).put("mobile", g.mobile).put("password", g.password);
    }

    String sendSms(String mobile) {
        String code = random(5, "0123456789");
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    ObjectNode register(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (!mobile.matches("09\\d{9}")) return err("شماره موبایل معتبر نیست");
        pendingPasswords.put(mobile, p.getOrDefault("password", ""));
        sendSms(mobile);
        return M.createObjectNode().put("message", "کد تایید به " + mobile + " پیامک شد");
    }

    ObjectNode verify(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        String code = codes.get(mobile);
        if (code == null || !code.equals(p.get("sms_token")) || !pendingPasswords.containsKey(mobile))
            return err("کد تایید اشتباه است");
        codes.remove(mobile);
        Account a = accounts.get(mobile);
        if (a == null) {
            a = new Account();
            a.mobile = mobile;
            String views = p.get("views");
            a.views = views != null && views.matches("-?\\d+") ? Math.min(Integer.parseInt(views), guestViews) : guestViews;
            accounts.put(mobile, a);
        }
        a.password = pendingPasswords.remove(mobile);
        return session(a).put("message", "ثبت نام انجام شد");
    }

    ObjectNode remember1(Map<String, String> p) {
        Account a = find(p.get("email_phone"));
        if (a == null || a.mobile.contains("x")) return err("کاربری با این مشخصات پیدا نشد");
        a.recoveryVerified = false;
        sendSms(a.mobile);
        return M.createObjectNode().put("message", "کد بازیابی به " + a.mobile + " پیامک شد");
    }

    ObjectNode remember2(Map<String, String> p) {
        Account a = find(p.get("email_phone"));
        String code = a == null ? null : codes.get(a.mobile);
        if (code == null || !code.equals(p.get("sms_token"))) return err("کد تایید اشتباه است");
        codes.remove(a.mobile);
        a.recoveryVerified = true;
        return M.createObjectNode().put("message", "کد تایید شد");
    }

    /** state 4: recovery not verified (start again from step 1); state 3: bad new password. */
    ObjectNode remember3(Map<String, String> p) {
        Account a = find(p.get("email_phone"));
        if (a == null || !a.recoveryVerified) return err("ابتدا کد بازیابی را تایید کنید").put("state", 4);
        String pw = p.getOrDefault("password", "");
        if (pw.isEmpty() || !pw.equals(p.get("password_confirmation")))
            return err("رمز عبور و تکرار آن یکسان نیستند").put("state", 3);
        a.password = pw;
        a.recoveryVerified = false;
        return session(a).put("fcmToken", a.fcmToken).put("message", "رمز عبور تغییر کرد");
    }

    // ---- billing ----

    JsonNode plan(String sku) {
        for (JsonNode s : data.get("subscriptions")) if (s.path("sku").asText().equals(sku)) return s;
        return null;
    }

    ObjectNode card(Account a, Map<String, String> p) {
        JsonNode plan = plan(p.get("sku"));
        if (plan == null) return err("اشتراک پیدا نشد");
        if (a.mobile.contains("x")) return err("ابتدا وارد حساب کاربری شوید");
        Order o = new Order();
        o.oid = random(16, "0123456789abcdef");
        o.mobile = a.mobile;
        o.sku = plan.get("sku").asText();
        o.days = plan.path("days").asLong(30);
        o.created = System.currentTimeMillis();
        orders.put(o.oid, o);
        ObjectNode out = M.createObjectNode();
        out.putObject("order").put("oid", o.oid).put("sku", o.sku).put("price", plan.path("price").asText())
                .put("paid", false);
        // relative: the app's WebViewActivity loads "https://guides.example/" + url (not served)
        return out.put("url", "pay/" + o.oid);
    }

    ObjectNode checkout(Account a, Map<String, String> p) {
        Order order = orders.get(p.getOrDefault("oid", ""));
        if (order == null || !order.mobile.equals(a.mobile)) return err("سفارش پیدا نشد");
        if (!order.paid) return err("پرداخت انجام نشده است");
        ObjectNode out = M.createObjectNode();
        ArrayNode subs = out.putArray("subscriptions");
        for (Order o : orders.values())
            if (o.paid && o.mobile.equals(a.mobile)) subs.add(plan(o.sku));
        return out;
    }
}
