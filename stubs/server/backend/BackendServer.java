// Stands in for the app's own backend server, which is not available here: answers every endpoint of
// constant.Constant at "/" + its field name on a loopback port, working on in-memory state seeded from
// backend/seed.json. Start it with BackendServer.start() and point CApplication.setChannel(server.url()) at it.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * All mutable state lives in the instance maps and lists below. It is read and changed by answer,
 * which exchange runs inside synchronized (this), and by the synchronized accessors. Requests
 * handled on parallel pool threads are therefore answered one at a time. The accessors hand back
 * live JSON objects, so a test's changes show up in later answers.
 */
public class BackendServer {
    /**
     * Rows per page for page(). For example, 9 rows give total_pages (9 + 3) / 4 = 3, and page 3
     * is subList(8, 9), which holds one row.
     */
    private static final int PAGE = 4;
    /**
     * The index is the numeric pay_type that confirmOrderUrl receives: 1 is cashpay, 2 is weixin
     * and 3 is alipay. The empty entry at 0 keeps those numbers aligned. choose writes
     * PAY.indexOf(name) back as the order's "pay", so priceListUrl's names and confirmOrderUrl's
     * numbers map onto the same field.
     */
    private static final List<String> PAY = List.of("", "cashpay", "weixin", "alipay");
    /**
     * Labels orderRow shows for each status. The codes are -1 for a draft, 0 for placed but
     * awaiting online payment, 1 for placed, 3 for completed and 5 for cancelled. -1 needs no
     * label because orderListUrl filters drafts out before orderRow runs.
     */
    private static final Map<String, String> STATUS = Map.of("0", "待支付", "1", "已下单", "3", "已完成", "5", "已取消");
    /**
     * Used in two places: as the time_alert answer when a closed store gets is_confirm=1, and as
     * alert_text in main() for orders created while the store was closed.
     */
    private static final String CLOSED = "商家已打烊，订单将在营业后配送，是否继续？";
    /**
     * The body answered for every path that starts with "img/", which is where every URL built by
     * img() points.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    private final HttpServer http;
    private final String url;
    /**
     * Parsed seed.json with "{base}" replaced by this server's URL. The objects nested in it are
     * the same ones put into stores, products and communities, so the constructor's added fields
     * and any later change (new comments, a test's edits) are seen through both.
     */
    private final JsonObject seed;
    /**
     * stores, products and communities are keyed by id. users is keyed by mobile, which is why
     * byId has to scan. LinkedHashMap keeps seed order, so ties in storeListUrl's stable sort, and
     * the rows in productDetailUrl, follow the seed.
     */
    private final Map<String, JsonObject> stores = new LinkedHashMap<>(), products = new LinkedHashMap<>(),
            communities = new LinkedHashMap<>(), users = new LinkedHashMap<>();
    /**
     * codes holds the one pending code per mobile, and checkCode removes it when it is used. sent
     * keeps the last code issued, so smsCode can still report it after it has been consumed.
     */
    private final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>();
    /**
     * Ids of logged-in users. answer treats a request's user_id as a user only when that id is
     * here.
     */
    private final Set<String> sessions = new HashSet<>();
    /**
     * orders also holds drafts (status -1) created by newOrderUrl. Addresses are tied to their
     * owner only by their "user_id" field.
     */
    private final List<JsonObject> orders = new ArrayList<>(), addresses = new ArrayList<>(), feedback = new ArrayList<>();
    /**
     * Parameters of every request per endpoint, recorded before answering, so requests that got an
     * error are included too.
     */
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final Random random = new Random();
    /**
     * A single counter issues user, order, address and voucher ids, so these never collide with
     * each other. The first id issued is 1001.
     */
    private int seq = 1000;

    /**
     * Port 0 lets the system choose a free loopback port. url is read back from the bound address
     * and must be known before the seed is parsed, because "{base}" is replaced with it.
     */
    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://localhost:" + http.getAddress().getPort();
        // The seed must be on the classpath at /backend/seed.json. Without it, in is null and
        // construction fails.
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), UTF_8).replace("{base}", url)).getAsJsonObject();
        }
        // Flattens cities into the communities map and copies each city's code and name onto its
        // communities. This lets searchLocationUrl and village() work from a community alone.
        each(seed.get("cities")).forEach(c -> each(c.get("communities")).forEach(v -> {
            v.addProperty("city", s(c, "code"));
            v.addProperty("city_name", s(c, "name"));
            communities.put(s(v, "id"), v);
        }));
        // Each product gets store_id, sort_id and sort_name added, so the order and detail
        // handlers can find a product's store and category from its id alone.
        each(seed.get("stores")).forEach(st -> {
            stores.put(s(st, "id"), st);
            each(st.get("categories")).forEach(c -> each(c.get("products")).forEach(pr -> {
                pr.addProperty("store_id", s(st, "id"));
                pr.addProperty("sort_id", s(c, "id"));
                pr.addProperty("sort_name", s(c, "name"));
                products.put(s(pr, "id"), pr);
            }));
        });
        // Exchanges may run on several pool threads at once. Only parsing and writing the response
        // happen outside the lock in exchange.
        http.setExecutor(Executors.newCachedThreadPool());
        // One context at "/" sends every path to exchange. The endpoint name is the path without
        // its leading slash.
        http.createContext("/", this::exchange);
    }

    /**
     * Binding the socket and reading the seed both happen in the constructor, and their
     * IOException is rethrown unchecked.
     */
    public static BackendServer start() {
        try {
            BackendServer b = new BackendServer();
            b.http.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return url;
    }

    public void stop() {
        // stop(0) closes at once without waiting for exchanges still running. The cast holds
        // because the constructor installed a cached thread pool.
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** The last verification code sent to a mobile (SMS or voice). */
    public synchronized String smsCode(String mobile) {
        // Reads sent, not codes, so the code is still returned after checkCode has used it.
        // Returns null if no code was ever sent to the mobile.
        return sent.get(mobile);
    }

    /** A store's seed entry itself (not a copy), for a test to change, e.g. its "hours". */
    public synchronized JsonObject store(String id) {
        return stores.get(id);
    }

    public synchronized JsonObject user(String mobile) {
        // Looks up by mobile, not by user id, and returns the live object.
        return users.get(mobile);
    }

    public synchronized List<JsonObject> orders(String userId) {
        // Includes drafts (status -1). The list is new but its orders are the live objects.
        return orders.stream().filter(x -> userId.equals(s(x, "user_id"))).collect(Collectors.toList());
    }

    public synchronized List<JsonObject> addresses(String userId) {
        // In creation order. main() takes the last entry as the default address.
        return addresses.stream().filter(x -> userId.equals(s(x, "user_id"))).collect(Collectors.toList());
    }

    public synchronized List<JsonObject> feedback() {
        // A copy of the list whose entries are the stored objects.
        return new ArrayList<>(feedback);
    }

    /** The update upgradeUrl advertises (seed "update"); a test may change it before the app asks. */
    public synchronized JsonObject update() {
        return seed.getAsJsonObject("update");
    }

    /** The parameters of every request made to an endpoint, oldest first. */
    public synchronized List<Map<String, String>> requests(String endpoint) {
        // A copy, so later requests don't change a list a test is holding.
        return new ArrayList<>(requests.getOrDefault(endpoint, List.of()));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        JsonArray files = new JsonArray();
        // The query string is parsed before the body, so a body field with the same name
        // overwrites the query value.
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        // String.valueOf turns an absent header into "null", which falls through to form parsing
        // instead of throwing.
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            // The regex keeps only the boundary. For example, "multipart/form-data;
            // boundary=\"xyz\"" gives xyz without the quotes.
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files);
        } else {
            form(new String(body, UTF_8), p);
        }
        // For example, "/img/s3.png" gives the endpoint "img/s3.png", which answer handles in its
        // default branch.
        String ep = ex.getRequestURI().getPath().substring(1);
        Object r;
        // Logging and answering share one lock, so the order in requests matches the order in
        // which state changed, and each handler's read-check-write runs without interleaving.
        synchronized (this) {
            requests.computeIfAbsent(ep, k -> new ArrayList<>()).add(p);
            try {
                r = answer(ep, p, files);
            } catch (RuntimeException e) {
                e.printStackTrace();
                // A RuntimeException becomes the response itself: a 500 whose body is the
                // exception's toString.
                r = e;
            }
        }
        // byte[] answers are sent raw, as an APK when the endpoint ends in .apk and as PNG
        // otherwise. String answers are HTML pages and everything else is JSON. Errors built by
        // err still go out as HTTP 200, with the failure in the JSON "code"; only null gives 404.
        byte[] out = r instanceof byte[] ? (byte[]) r : String.valueOf(r).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? ep.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png"
                : r instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(r == null ? 404 : r instanceof Exception ? 500 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Decodes URL-encoded pairs, and URLDecoder turns '+' into a space. Pairs without '=' or with
     * an empty key are skipped: "a=1&b&=2" yields only a=1. A later duplicate overwrites an
     * earlier one.
     */
    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /**
     * The body is read as ISO-8859-1, so each byte maps to one char and file bytes come back
     * intact through getBytes(ISO_8859_1). Text fields are then decoded as UTF-8. The preamble and
     * the closing "--" piece have no blank line and are skipped.
     */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, JsonArray files) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int i = part.indexOf("\r\n\r\n");
            if (i < 0) continue;
            String head = part.substring(0, i);
            Matcher n = Pattern.compile(" name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            // The value runs from after the blank line up to the CRLF before the next boundary, so
            // "...\r\n\r\nhello\r\n" gives "hello". Math.max keeps the range valid when a part is
            // shorter than that.
            byte[] v = part.substring(i + 4, Math.max(i + 4, part.length() - 2)).getBytes(ISO_8859_1);
            // Files are recorded only by field name, filename and byte size, and their content is
            // dropped. Text fields go into p.
            if (f.find()) files.add(o("name", n.group(1), "filename", f.group(1), "size", v.length));
            else p.put(n.group(1), new String(v, UTF_8));
        }
    }

    /**
     * Answers one request. It returns a JsonObject for JSON, a String for an HTML page, a byte[]
     * for binary content, or null for 404. The user, store and order shared by the handlers are
     * resolved once here, and each handler checks whichever of them it needs.
     */
    private Object answer(String ep, Map<String, String> p, JsonArray files) {
        String uid = p.getOrDefault("user_id", "");
        JsonObject u = sessions.contains(uid) ? byId(uid) : null;
        JsonObject st = stores.get(p.getOrDefault("store_id", ""));
        // With user_id present, only that user's order matches order_id. Without it, any user's
        // order with that id matches.
        JsonObject ord = orders.stream().filter(x -> s(x, "id").equals(p.get("order_id"))
                && (!p.containsKey("user_id") || uid.equals(s(x, "user_id")))).findFirst().orElse(null);
        JsonObject none = new JsonObject(), nologin = err("10015", "请先登录"), noOrder = err("10001", "订单不存在");
        switch (ep) {
            case "upgradeUrl":
                return ok(seed.get("update"));
            case "welcomeInfoUrl":
                return ok(seed.get("welcome"));
            case "pushChannelUrl":
                return ok(o("pushChannel", seed.get("push_channel")));
            case "assistInfoUrl": {
                JsonObject a = seed.getAsJsonObject("assist").deepCopy();
                // avail with an empty order id counts only vouchers that are unexpired and held by
                // no order. A user who is not logged in gets "0".
                a.addProperty("coupon_count", String.valueOf(u == null ? 0 : avail(u, "").count()));
                return ok(a);
            }
            // The three endpoints behave alike. Type "regist" requires a mobile not yet
            // registered, and any other type requires a registered one. The mobile must be 11
            // digits starting with 1. The code is printed to standard output and never put in the
            // response.
            case "sendSmsUrl": case "VOICE_CODE_URL": case "verifyCodeUrl": {
                String mob = p.getOrDefault("mobile", "");
                boolean reg = "regist".equals(p.get("type"));
                if (!mob.matches("1\\d{10}")) return err("10002", "手机号格式不正确");
                if (reg && users.containsKey(mob)) return err("11003", "该手机号已注册，请直接登录");
                if (!reg && !users.containsKey(mob)) return err("11004", "该手机号未注册");
                System.out.println("[backend] code for " + mob + ": " + sendCode(mob));
                return ok(o("status", "1"));
            }
            // The new id is seq + 1, but seq advances only after every check passes, so a failed
            // attempt uses up no id. A wrong code is not consumed and can be retried.
            case "REGIST_URL": {
                String mob = p.getOrDefault("login_name", ""), id = String.valueOf(seq + 1);
                if (users.containsKey(mob)) return err("11003", "该手机号已注册，请直接登录");
                if (p.getOrDefault("password", "").isEmpty()) return err("10002", "请输入密码");
                if (!checkCode(mob, p.get("checkcode"))) return err("11001", "验证码错误");
                seq++;
                JsonObject nu = o("id", id, "login_name", mob, "nick_name", mask(mob), "head_img_url", img("head"), "mobile", mob,
                        "password", p.get("password"), "avos_token", p.get("avos_token"), "community_id", p.get("community_id"),
                        "invite_code", "D" + id, "vouchers", new JsonArray(), "used_codes", new JsonArray(), "friends", new JsonArray());
                // The new user is logged in at once and is given each voucher template listed in
                // the seed's new_user_vouchers.
                users.put(mob, nu);
                each(seed.get("new_user_vouchers")).forEach(v -> give(nu, v));
                sessions.add(id);
                return ok(view(nu));
            }
            case "LOGIN_URL": {
                JsonObject x = users.get(p.getOrDefault("login_name", ""));
                if (x == null) return err("11004", "该手机号未注册");
                if (!s(x, "password").equals(p.get("password"))) return err("11002", "密码错误");
                // The stored avos_token is replaced only when the request carries one.
                if (p.containsKey("avos_token")) x.addProperty("avos_token", p.get("avos_token"));
                sessions.add(s(x, "id"));
                return ok(view(x));
            }
            case "findPasswordUrl": {
                JsonObject x = users.get(p.getOrDefault("mobile", ""));
                if (x == null) return err("11004", "该手机号未注册");
                if (p.getOrDefault("password", "").isEmpty()) return err("10002", "请输入新密码");
                // The code is checked against the user's stored mobile, so it must be one sent to
                // that number.
                if (!checkCode(s(x, "mobile"), p.get("checkcode"))) return err("11001", "验证码错误");
                x.addProperty("password", p.get("password"));
                return ok(none);
            }
            case "logoutUrl":
                // Removing an id that is not in sessions changes nothing, and the answer is ok
                // either way.
                sessions.remove(uid);
                return ok(none);
            case "userInfoUrl": case "updateUserUrl":
                if (u == null) return nologin;
                // Only avos_token is stored. Any other field sent to updateUserUrl is ignored.
                if (p.containsKey("avos_token")) u.addProperty("avos_token", p.get("avos_token"));
                return ok(view(u));
            case "currentLocationUrl": {
                // nearby gives communities within 5 km, nearest first. A missing location, read as
                // lat 0 and lon 0, gives none.
                JsonObject c = nearby(p).findFirst().orElse(null);
                return c == null ? err("10001", "附近暂无服务小区") : ok(c);
            }
            case "communityListUrl": {
                JsonArray rows = ja(nearby(p));
                return rows.size() == 0 ? err("10001", "附近暂无服务小区") : ok(o("rows", rows));
            }
            case "searchLocationUrl": {
                // city must equal a community's city code exactly. An empty keyword matches every
                // community in that city. village(c, -1) leaves out the distance and km fields.
                JsonArray rows = ja(communities.values().stream().filter(c -> s(c, "city").equals(p.get("city"))
                        && s(c, "name").contains(p.getOrDefault("keyword", ""))).map(c -> village(c, -1)));
                return rows.size() == 0 ? err("10001", "没有找到小区") : ok(rows);
            }
            case "locationCityUrl": {
                double la = num(p.get("lat")), lo = num(p.get("lon"));
                if (la == 0 && lo == 0) return err("10001", "暂无开通城市");
                // Cities are sorted by "sort" as text, so "10" comes before "9". The current city
                // is the nearest one whose is_disable is "0", while service_city also lists the
                // disabled cities.
                List<JsonObject> cs = each(seed.get("cities")).sorted(Comparator.comparing(c -> s(c, "sort"))).collect(Collectors.toList());
                JsonObject cur = cs.stream().filter(c -> "0".equals(s(c, "is_disable")))
                        .min(Comparator.comparingDouble(c -> km(la, lo, d(c, "lat"), d(c, "lon")))).orElse(null);
                return cur == null ? err("10001", "暂无开通城市") : ok(o("current_city", city(cur), "service_city", ja(cs.stream().map(this::city))));
            }
            case "storeListUrl": {
                JsonObject c = communities.get(p.getOrDefault("community_id", ""));
                if (c == null) return err("10001", "该小区暂无服务商户");
                String kw = p.getOrDefault("keyword", ""), city = s(c, "city");
                // A lat or lon that is missing or 0 falls back to the community's own coordinate,
                // and distances are measured from the result.
                double la = num(p.get("lat")) == 0 ? d(c, "lat") : num(p.get("lat")), lo = num(p.get("lon")) == 0 ? d(c, "lon") : num(p.get("lon"));
                // A store is listed if it serves the community and either its name or any of its
                // product titles contains the keyword. An empty keyword matches all of them.
                // Sorting on is_disable as text puts "0" stores ahead of "1" stores, nearest first
                // within each group.
                List<JsonObject> rows = stores.values().stream().filter(x -> serves(x, c) && (s(x, "name").contains(kw)
                        || products.values().stream().anyMatch(pr -> s(pr, "store_id").equals(s(x, "id")) && s(pr, "title").contains(kw))))
                        .sorted(Comparator.comparing((JsonObject x) -> s(x, "is_disable")).thenComparingDouble(x -> km(la, lo, d(x, "lat"), d(x, "lon"))))
                        .map(x -> storeRow(x, la, lo)).collect(Collectors.toList());
                // The extra fields are added to every page. Banners are filtered by the
                // community's city code, and hot products only by whether their store serves this
                // community.
                return page(rows, p, o("activity_btns", seed.get("activity_btns"), "main_activity", seed.get("main_activity"),
                        "images", ja(each(seed.get("banners")).filter(b -> city.equals(s(b, "city")))),
                        "hot_product", o("hot_product_more_url", seed.get("hot_product_more_url"), "rows", ja(each(seed.get("hot_products"))
                                .map(h -> products.get(s(h, "product_id"))).filter(pr -> serves(stores.get(s(pr, "store_id")), c)).map(this::hot)))));
            }
            case "storeDetailUrl":
                if (st == null) return err("10001", "商家不存在");
                // rank() is recomputed on each call, so comments added by toCommentUrl change
                // avg_grade at once.
                return ok(o("store_info", o("store_name", s(st, "name"), "pic_url", img("s" + s(st, "id")), "address", s(st, "address"),
                        "tel_list", s(st, "tels"), "avg_grade", rank(st), "avg_service_time", s(st, "service_time"),
                        "limit_price", m(d(st, "limit_price")), "business_hours", s(st, "hours"), "activity_info", st.has("activity")
                                ? ja(each(st.getAsJsonObject("activity").get("content")).map(a -> o("icon_url", a.get("pic_url"), "title", a.get("description"))))
                                : new JsonArray())));
            case "COMMENT_URL": {
                if (st == null) return err("10001", "商家不存在");
                List<JsonObject> all = each(st.get("comments")).collect(Collectors.toList());
                // Comments are stored oldest first, because toCommentUrl appends them. Reversing
                // puts the newest first.
                Collections.reverse(all);
                String t = p.getOrDefault("type", "");
                // The counts cover every comment whatever the type filter is. The filter takes
                // "good", "normal" or "bad", and an empty type keeps all of them.
                Map<String, Long> n = all.stream().collect(Collectors.groupingBy(this::kind, Collectors.counting()));
                return page(all.stream().filter(x -> t.isEmpty() || t.equals(kind(x))).collect(Collectors.toList()), p,
                        o("good_rows", n.getOrDefault("good", 0L), "normal_rows", n.getOrDefault("normal", 0L),
                                "bad_rows", n.getOrDefault("bad", 0L), "sum_rows", all.size()));
            }
            case "productsUrl": {
                // A store that has no products answers the same way as a missing store.
                if (st == null || products.values().stream().noneMatch(x -> s(x, "store_id").equals(s(st, "id")))) return err("10001", "暂无商品");
                JsonObject r = terms(st), act = st.getAsJsonObject("activity");
                if (act != null) r.add("notice", o("title", act.get("title"), "content", o("title", act.get("title"), "description", s(st, "address"), "content", act.get("content"))));
                r.add("rows", ja(each(st.get("categories")).map(c -> o("sort_id", s(c, "id"), "sort_name", s(c, "name"),
                        "child", ja(each(c.get("products")).map(this::product))))));
                return ok(r);
            }
            case "productDetailUrl": {
                JsonObject pr = products.get(p.getOrDefault("product_id", ""));
                // store_id is optional. When given, it must be the product's own store.
                if (pr == null || st != null && !s(st, "id").equals(s(pr, "store_id"))) return err("10001", "商品不存在");
                JsonObject r = terms(stores.get(s(pr, "store_id")));
                r.add("store_name", stores.get(s(pr, "store_id")).get("name"));
                r.add("title", pr.get("sort_name"));
                r.add("sort_name", pr.get("sort_name"));
                r.add("sort_id", pr.get("sort_id"));
                r.add("detail", product(pr));
                // Lists every product that shares the detail product's sort_id, from any store,
                // the detail product included.
                r.add("rows", ja(products.values().stream().filter(x -> s(x, "sort_id").equals(s(pr, "sort_id"))).map(this::product)));
                return ok(r);
            }
            case "searchProductUrl": {
                JsonObject c = communities.get(p.getOrDefault("community_id", ""));
                String kw = p.getOrDefault("keyword", "");
                // No community or an empty keyword gives no rows, so the answer is the "not found"
                // error.
                JsonArray rows = ja(products.values().stream().filter(x -> c != null && !kw.isEmpty() && s(x, "title").contains(kw)
                        && serves(stores.get(s(x, "store_id")), c)).map(x -> {
                    JsonObject xs = stores.get(s(x, "store_id"));
                    return o("product_id", s(x, "id"), "product_name", s(x, "title"), "price", m(d(x, "price")),
                            "store", o("store_id", s(xs, "id"), "store_name", s(xs, "name"), "is_disable", s(xs, "is_disable")));
                }));
                return rows.size() == 0 ? err("10001", "没有找到商品") : ok(o("rows", rows));
            }
            case "newOrderUrl": case "createOrderUrl": {
                if (u == null) return nologin;
                if (st == null) return err("10001", "商家不存在");
                if ("1".equals(s(st, "is_disable"))) return err("10002", s(st, "tip"));
                JsonArray items = new JsonArray();
                double goods = 0;
                // goods is entries joined by ":", each "productId-x-count", and the middle field
                // is ignored. For example, "12-0-2:15-0-1" gives 2 of product 12 and 1 of product
                // 15. An empty goods value splits into one malformed entry and is rejected. A
                // repeated product id becomes two separate items.
                for (String g : p.getOrDefault("goods", "").split(":")) {
                    String[] f = g.split("-");
                    JsonObject pr = f.length == 3 ? products.get(f[0]) : null;
                    if (pr == null || !s(pr, "store_id").equals(s(st, "id"))) return err("10001", "商品不存在或已下架");
                    int n = (int) num(f[2]);
                    // Counts must be at least 1 and no more than the product's "max".
                    if (n <= 0) return err("10002", "商品数量不正确");
                    if (n > d(pr, "max")) return err("10002", s(pr, "title") + "每单限购" + s(pr, "max") + "件");
                    items.add(o("product_id", f[0], "sort_id", s(pr, "sort_id"), "title", s(pr, "title"), "price", m(d(pr, "price")), "count", n));
                    goods += d(pr, "price") * n;
                }
                // shopping_time -1 is a hot product bought at once from the home page, which the minimum does not cover
                if (goods < d(st, "limit_price") && !"-1".equals(p.get("shopping_time"))) return err("10002", "未达到起送价¥" + m(d(st, "limit_price")));
                // If the store is closed and is_confirm is "1", only an alert is returned and no
                // draft is created. Any other is_confirm value goes on and creates the order with
                // "alert" set.
                boolean open = open(s(st, "hours"));
                if (!open && "1".equals(p.get("is_confirm"))) return ok(o("time_alert", "1", "alert_text", CLOSED, "msg", CLOSED));
                // Dropping the old draft first keeps at most one draft per user and store, since
                // drafts are created only here.
                dropDraft(uid, st);
                JsonObject c = communities.get(p.getOrDefault("acc_id", ""));
                // With free_shipping 30, a 35.00 cart ships for 0 and a 25.00 cart pays
                // shipping_money. With free_shipping 0, shipping is always charged. A new order
                // starts as a cash draft with no voucher.
                JsonObject no = o("id", String.valueOf(++seq), "user_id", uid, "store_id", s(st, "id"), "acc_id", p.get("acc_id"),
                        "city", p.get("city"), "community", c == null ? "" : s(c, "name"), "status", "-1", "items", items, "goods", goods,
                        "ship", d(st, "free_shipping") > 0 && goods >= d(st, "free_shipping") ? 0 : d(st, "shipping_money"),
                        "pay_type", "cashpay", "pay", "1", "voucher_id", "", "arrivals_time", p.get("arrivals_time"),
                        "shopping_time", p.get("shopping_time"), "add_time", System.currentTimeMillis(), "paid", false,
                        "commented", false, "alert", !open, "log", new JsonArray());
                orders.add(no);
                return ok(main(no, u));
            }
            case "prepayUrl":
                // Only orders awaiting online payment (status 0) can be paid. No login is
                // required.
                if (ord == null || !"0".equals(s(ord, "status"))) return err("10002", "该订单无需支付");
                return ok(main(ord, byId(s(ord, "user_id"))));
            case "priceListUrl": {
                if (u == null) return nologin;
                if (ord == null) return noOrder;
                // choose both validates and writes the pay type and voucher onto the order, so
                // prices sees the new choice. Here pay_type is a name such as "alipay", unlike the
                // number confirmOrderUrl takes.
                JsonObject bad = choose(ord, u, p.getOrDefault("pay_type", "cashpay"), p.getOrDefault("voucher_id", ""));
                if (bad != null) return bad;
                if (p.containsKey("distribution_time")) ord.addProperty("arrivals_time", p.get("distribution_time"));
                return ok(o("price_list", prices(ord)));
            }
            case "wxOpenIdUrl":
                if (p.getOrDefault("code", "").isEmpty()) return err("10002", "微信授权失败");
                return ok(o("openid", "openid-" + p.get("code"), "unionid", "unionid-" + p.get("code")));
            case "confirmOrderUrl": {
                if (u == null) return nologin;
                if (ord == null) return noOrder;
                String was = s(ord, "status"), oid = s(ord, "id");
                // Drafts (-1) and orders awaiting payment (0) can be confirmed. Confirming a 0
                // order again lets the pay type, voucher or address change.
                if (!"-1".equals(was) && !"0".equals(was)) return err("10002", "订单已提交，请勿重复提交");
                // The address must be one of this user's own.
                JsonObject a = addresses(uid).stream().filter(x -> s(x, "id").equals(p.get("address_id"))).findFirst().orElse(null);
                if (a == null) return err("10002", "请选择收货地址");
                JsonObject os = stores.get(s(ord, "store_id"));
                // An address with no lat skips the check. Otherwise, an address 6 km from a store
                // whose range is 5 is refused.
                if (num(s(a, "lat")) != 0 && km(num(s(a, "lat")), num(s(a, "lon")), d(os, "lat"), d(os, "lon")) > d(os, "range"))
                    return err("100007", "收货地址超出商家配送范围");
                String rm = s(a, "mobile");
                if ("1".equals(p.get("need_verifycode")) && !rm.equals(s(u, "mobile"))) {
                    // another receiver's phone is verified by an SMS code before the order is taken
                    if (p.containsKey("verify_code") && !checkCode(rm, p.get("verify_code"))) return err("11001", "验证码错误");
                    // The first call without verify_code sends a code to the receiver and returns
                    // a prompt, leaving the order unchanged. The next call with the right code
                    // passes. need_verifycode only matters when the receiver's mobile differs from
                    // the user's.
                    if (!p.containsKey("verify_code")) {
                        sendCode(rm);
                        return ok(o("verify_code", o("title", "验证收货人手机", "description", "验证码已发送至" + mask(rm))));
                    }
                }
                int pay = (int) num(p.get("pay_type"));
                // A missing or non-numeric pay_type reads as 0 and is refused.
                if (pay < 1 || pay > 3) return err("10002", "请选择支付方式");
                JsonObject bad = choose(ord, u, PAY.get(pay), p.getOrDefault("voucher_id", ""));
                if (bad != null) return bad;
                // Whatever voucher this order held from an earlier confirm is freed before the
                // chosen one is marked as held. In the reverse order the new voucher would be
                // freed again.
                release(u, oid);
                if (voucher(ord) != null) voucher(ord).addProperty("order_id", oid);
                ord.add("address", a.deepCopy());
                ord.addProperty("remark", p.getOrDefault("remark", ""));
                ord.addProperty("arrivals_time", p.get("arrivals_time"));
                // prices also stores discount_money on the order, which cancelOrderUrl later uses
                // as the refund amount.
                String money = s(prices(ord), "discount_money");
                // Only the first confirm, from draft, adds a log entry. Re-confirming a 0 order
                // adds none.
                if ("-1".equals(was)) log(ord, pay == 1 ? "订单已提交，货到付款" : "订单已提交，等待支付");
                // Cash orders are placed (status 1) at once. Online orders stay at 0 until
                // alipayResultUrl or thirdPaySyncUrl reports success.
                ord.addProperty("status", pay == 1 ? "1" : "0");
                // For pay type 2 the answer is the fields of a WeChat pay request, built from the
                // order id, a random nonce and the current time in seconds.
                if (pay == 2) return ok(o("appid", "wx-dorrilor", "partnerid", "1900000001", "prepayid", "wx" + oid,
                        "noncestr", Long.toHexString(random.nextLong()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "sign-" + oid));
                // notify_url points back at this server's alipayResultUrl.
                return ok(o("id", oid, "status", s(ord, "status"), "discount_money", money, "pay_type", String.valueOf(pay), "update_time", now(),
                        "notify_url", url + "/alipayResultUrl", "partner", "2088000000000001", "seller_email", "pay@dorrilor.example"));
            }
            case "alipayResultUrl": case "thirdPaySyncUrl":
                if (ord == null) return noOrder;
                // Only result "success" on a status 0 order marks it placed and paid. A repeated
                // callback finds status 1 and logs nothing. Every case answers ok.
                if ("success".equals(p.get("result")) && "0".equals(s(ord, "status"))) {
                    ord.addProperty("status", "1");
                    ord.addProperty("paid", true);
                    log(ord, "支付成功");
                }
                return ok(none);
            case "redPackageUrl": {
                // Any order past the draft stage qualifies. The seed entry is deep-copied so the
                // order_id appended to share_url is not stored back into the seed.
                if (ord == null || "-1".equals(s(ord, "status"))) return err("10001", "暂无红包");
                JsonObject r = seed.getAsJsonObject("red_packet").deepCopy();
                r.addProperty("share_url", s(r, "share_url") + "?order_id=" + s(ord, "id"));
                return ok(r);
            }
            case "orderListUrl":
                if (u == null) return nologin;
                // Drafts are hidden. mine() sorts newest first before paging.
                return page(mine(uid).filter(x -> !"-1".equals(s(x, "status"))).map(this::orderRow).collect(Collectors.toList()), p, none);
            case "buyAgainUrl":
                if (u == null) return nologin;
                if (ord == null) return noOrder;
                // Each item is returned with the product's current data and the count from the
                // order.
                return ok(o("rows", ja(each(ord.get("items")).map(i -> {
                    JsonObject pr = products.get(s(i, "product_id")), v = product(pr);
                    v.add("top_sort_id", pr.get("sort_id"));
                    v.add("top_sort_name", pr.get("sort_name"));
                    return o("count", s(i, "count"), "product", v);
                }))));
            case "receiptConfirmUrl":
                if (u == null) return nologin;
                if (ord == null) return noOrder;
                // Only a placed order (status 1) can become completed (status 3).
                if (!"1".equals(s(ord, "status"))) return err("10002", "该订单当前不能确认收货");
                ord.addProperty("status", "3");
                log(ord, "已确认收货，订单完成");
                return ok(none);
            case "cancelOrderCauseUrl": case "cancelOrderUrl": {
                if (u == null) return nologin;
                // Without order_id, this only drops the user's draft at store_id, and drops
                // nothing when no store matches.
                if (!p.containsKey("order_id")) {
                    dropDraft(uid, st);
                    return ok(none);
                }
                if (ord == null) return noOrder;
                String was = s(ord, "status"), oid = s(ord, "id");
                // Only orders awaiting payment (0) or placed (1) can be cancelled.
                if (!"0".equals(was) && !"1".equals(was)) return err("10002", "该订单不能取消");
                ord.addProperty("status", "5");
                // A paid order gets a refund record for its discount_money and keeps its voucher
                // held. An unpaid order frees its voucher instead.
                if (ord.get("paid").getAsBoolean()) {
                    ord.add("refund", o("money", s(ord, "discount_money"), "status", "退款中", "add_time", now()));
                    log(ord, "订单已取消，退款¥" + s(ord, "discount_money") + "处理中");
                } else {
                    release(u, oid);
                    log(ord, "订单已取消");
                }
                return ok(none);
            }
            case "orderLogUrl":
                // No login is needed. The order's log is returned in the order its entries were
                // added.
                return ord == null ? noOrder : ok(ord.get("log"));
            case "orderRemarkUrl":
                if (ord == null) return noOrder;
                ord.addProperty("remark", p.getOrDefault("remark", ""));
                log(ord, "备注：" + p.getOrDefault("remark", ""));
                return ok(none);
            case "toCommentUrl": {
                if (u == null) return nologin;
                if (ord == null) return noOrder;
                // Only completed orders (status 3) not yet commented can be rated.
                if (!"3".equals(s(ord, "status")) || ord.get("commented").getAsBoolean()) return err("10002", "该订单不能评价");
                double sp = num(p.get("speed_grade")), pg = num(p.get("product_grade"));
                if (sp < 1 || pg < 1) return err("10002", "请为订单打分");
                // The stored rank is the rounded mean of the two grades: speed 4 and product 5
                // give Math.round(4.5) = 5. The comment goes straight into the store's seed entry,
                // where rank() and COMMENT_URL read it.
                stores.get(s(ord, "store_id")).getAsJsonArray("comments").add(o("rank", String.valueOf(Math.round((sp + pg) / 2)),
                        "content", p.getOrDefault("comment", ""), "person", mask(s(u, "mobile")), "add_time", now(), "finish_time", "",
                        "head_img_url", s(u, "head_img_url"), "order_id", s(ord, "id")));
                ord.addProperty("commented", true);
                log(ord, "已评价");
                return ok(none);
            }
            case "addressListUrl": {
                if (u == null) return nologin;
                List<JsonObject> l = addresses(uid);
                return l.isEmpty() ? err("10001", "暂无地址") : ok(o("rows", ja(l.stream())));
            }
            case "addressEditUrl": {
                if (u == null) return nologin;
                // Action "1", the default, adds an address and "2" deletes one. Any other value
                // edits the address named by address_id, which must belong to the user.
                String act = p.getOrDefault("action", "1");
                JsonObject a = "1".equals(act) ? null : addresses(uid).stream().filter(x -> s(x, "id").equals(p.get("address_id"))).findFirst().orElse(null);
                if (!"1".equals(act) && a == null) return err("10001", "地址不存在");
                if ("2".equals(act)) {
                    addresses.remove(a);
                    return ok(a);
                }
                // Adding and editing need a non-blank name, mobile and address. A field left out
                // is overwritten with "" below.
                if (Stream.of("name", "mobile", "address").anyMatch(k -> p.getOrDefault(k, "").trim().isEmpty())) return err("10002", "请填写完整的收货信息");
                if (a == null) {
                    String id = String.valueOf(++seq);
                    // A new address carries its id twice, as address_id and id.
                    addresses.add(a = o("address_id", id, "id", id, "user_id", uid));
                }
                for (String k : List.of("name", "mobile", "sex", "community", "address", "lat", "lon")) a.addProperty(k, p.getOrDefault(k, ""));
                a.addProperty("detail_address", p.getOrDefault("community", "") + p.get("address"));
                a.addProperty("address_location", s(a, "detail_address"));
                return ok(a);
            }
            case "myVolumeUrl": {
                if (u == null) return nologin;
                long now = System.currentTimeMillis();
                JsonArray rows = ja(each(u.get("vouchers")).map(v -> {
                    // A voucher counts as used as soon as any order holds it, whether or not that
                    // order was paid. A voucher with a min above 0 shows its spending threshold,
                    // and others show no threshold.
                    boolean used = v.has("order_id"), old = d(v, "expire") < now;
                    return o("id", s(v, "id"), "title", s(v, "title"), "value", m(d(v, "value")), "expire_time", s(v, "expire_time"),
                            "is_useful", used || old ? "0" : "1", "info", used ? "已使用" : old ? "已过期" : d(v, "min") > 0 ? "满" + m(d(v, "min")) + "元可用" : "无门槛");
                }));
                return rows.size() == 0 ? err("10001", "暂无代金券") : ok(rows);
            }
            case "couponExchangeUrl": {
                if (u == null) return nologin;
                // Codes are trimmed and upper-cased before matching, so " d1001 " matches invite
                // code D1001.
                String code = p.getOrDefault("coupon_no", "").trim().toUpperCase();
                if (u.getAsJsonArray("used_codes").contains(new JsonPrimitive(code))) return err("10005", "该兑换码已使用");
                JsonObject c = each(seed.get("coupon_codes")).filter(x -> code.equals(s(x, "code"))).findFirst().orElse(null);
                JsonObject inviter = users.values().stream().filter(x -> code.equals(s(x, "invite_code"))).findFirst().orElse(null);
                // Seed coupon codes are tried first. An invite code works only if it belongs to
                // another user and this user was never invited before. Then both users receive the
                // seed's invite voucher and the inviter gets a friend entry.
                if (c != null) {
                    give(u, c);
                } else if (inviter != null && inviter != u && !u.has("invited_by")) {
                    JsonObject inv = seed.getAsJsonObject("invite");
                    give(u, inv);
                    give(inviter, inv);
                    u.addProperty("invited_by", s(inviter, "id"));
                    inviter.getAsJsonArray("friends").add(o("mobile", mask(s(u, "mobile")), "status_des", "已兑换邀请码", "bonus_des", "获得" + m(d(inv, "value")) + "元代金券"));
                } else {
                    return err("10004", "兑换码无效");
                }
                // Recording the code per user blocks the same user from redeeming it twice. Other
                // users can still redeem the same seed code.
                u.getAsJsonArray("used_codes").add(code);
                return ok(none);
            }
            case "refundListUrl":
                if (u == null) return nologin;
                // Refund status is "0" while the refund record holds the in-progress text that
                // cancelOrderUrl sets, and "1" for any other text.
                return page(mine(uid).filter(x -> x.has("refund")).map(x -> o("store_name", s(stores.get(s(x, "store_id")), "name"),
                        "community", s(x, "community"), "status", "退款中".equals(s(x.get("refund"), "status")) ? "0" : "1", "money", s(x.get("refund"), "money"),
                        "order_id", s(x, "id"))).collect(Collectors.toList()), p, none);
            case "shareInfoUrl": {
                if (u == null) return nologin;
                JsonObject inv = seed.getAsJsonObject("invite");
                // The share URL carries the user's own invite code, which couponExchangeUrl
                // accepts from other users.
                return ok(o("help_url", url + "/helpUrl", "share_no", o("share_no", s(u, "invite_code"), "money", m(d(inv, "value")),
                        "title", inv.get("title"), "description", inv.get("description"), "share_image_url", inv.get("share_image_url"),
                        "share_url", s(inv, "share_url") + "?code=" + s(u, "invite_code")), "share_feedback", o("rows", u.get("friends"))));
            }
            case "feedbackUrl": case "complaintsUrl": {
                // No login is needed. Every request parameter is stored as a field, and uploaded
                // files appear under pictures by name, filename and size only.
                if (p.getOrDefault("content", "").trim().isEmpty()) return err("10002", "请填写反馈内容");
                JsonObject f = new Gson().toJsonTree(p).getAsJsonObject();
                f.add("pictures", files);
                f.addProperty("add_time", now());
                feedback.add(f);
                return ok(none);
            }
            default:
                // Pages are HTML strings from the seed, keyed by endpoint name. The update's
                // download_url gets a generated APK when it points at this server. Other "img/"
                // paths get the PNG, and any other path gets null and a 404.
                if (seed.getAsJsonObject("pages").has(ep)) return s(seed.get("pages"), ep);
                if ((url + "/" + ep).equals(s(seed.get("update"), "download_url"))) return apk();
                return ep.startsWith("img/") ? PNG : null;
        }
    }

    /** The APK the update advertises: a zip whose manifest names the update's version. */
    private byte[] apk() {
        // The zip holds only a manifest entry. The version fields are read from the seed on each
        // download, so a change made through update() is reflected.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            z.write(("Version-Name: " + s(seed.get("update"), "version") + "\nVersion-Code: " + s(seed.get("update"), "version_code") + "\n").getBytes(UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b.toByteArray();
    }

    /** A new six-digit code for the mobile, as if sent to it: checkCode takes it once, smsCode tells it. */
    private String sendCode(String mobile) {
        // %06d pads with zeros, so 4271 becomes "004271". A new code replaces any code still
        // pending for the mobile.
        String c = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, c);
        sent.put(mobile, c);
        return c;
    }

    private boolean checkCode(String mobile, String code) {
        // A correct code works once and is then removed. A wrong or null code leaves the pending
        // one in place for a retry.
        if (code == null || !code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    private JsonObject byId(String id) {
        // A linear scan, because users is keyed by mobile. Returns null when no user has the id.
        return users.values().stream().filter(x -> id.equals(s(x, "id"))).findFirst().orElse(null);
    }

    private static JsonObject view(JsonObject u) {
        // Only these profile fields are returned. Password, tokens, vouchers and invite data stay
        // out of the response.
        return o("id", u.get("id"), "login_name", u.get("login_name"), "nick_name", u.get("nick_name"),
                "head_img_url", u.get("head_img_url"), "mobile", u.get("mobile"));
    }

    private void give(JsonObject u, JsonObject t) {
        // Expiry is now plus days × 86400000 ms, so days 7 expires a week from now. expire_time
        // shows that instant as a date in the local time zone.
        long exp = System.currentTimeMillis() + (long) (d(t, "days") * 86400000L);
        u.getAsJsonArray("vouchers").add(o("id", String.valueOf(++seq), "title", t.get("title"), "value", d(t, "value"),
                "min", d(t, "min"), "expire", exp, "expire_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(exp))));
    }

    /** Drops the user's order not yet placed (status -1) at the store: a new cart or a turned-down check replaces it. */
    private void dropDraft(String uid, JsonObject st) {
        // With a null store, nothing is removed.
        orders.removeIf(x -> "-1".equals(s(x, "status")) && uid.equals(s(x, "user_id")) && st != null && s(st, "id").equals(s(x, "store_id")));
    }

    /** Frees the user's voucher the order holds. */
    private static void release(JsonObject u, String orderId) {
        each(u.get("vouchers")).filter(v -> orderId.equals(s(v, "order_id"))).forEach(v -> v.remove("order_id"));
    }

    /** The user's vouchers neither expired nor held by an order other than orderId. */
    private static Stream<JsonObject> avail(JsonObject u, String orderId) {
        // Order ids are never empty, so orderId "" keeps only vouchers no order holds, while a
        // real id also keeps the voucher that order holds. Expiry is compared with the current
        // time on each call.
        return each(u.get("vouchers")).filter(v -> d(v, "expire") > System.currentTimeMillis()
                && (!v.has("order_id") || orderId.equals(s(v, "order_id"))));
    }

    private JsonObject voucher(JsonObject ord) {
        // Searches the order owner's vouchers, not the caller's. The isEmpty check makes an empty
        // voucher_id mean no voucher.
        return each(byId(s(ord, "user_id")).get("vouchers")).filter(v -> s(v, "id").equals(s(ord, "voucher_id"))
                && !s(v, "id").isEmpty()).findFirst().orElse(null);
    }

    /** Sets the pay type and voucher of an order, or answers why they can't be used. */
    private JsonObject choose(JsonObject ord, JsonObject u, String pay, String vid) {
        // The store's pay_type is a comma list such as "cashpay,alipay", and pay must be one of
        // its names. The order is changed only after every check passes.
        if (!Arrays.asList(s(stores.get(s(ord, "store_id")), "pay_type").split(",")).contains(pay)) return err("10002", "该商家不支持此支付方式");
        // An empty vid clears the voucher. A voucher is refused with cash payment, when it is
        // expired or held by another order, or when its min exceeds the goods total.
        if (!vid.isEmpty() && ("cashpay".equals(pay) || avail(u, s(ord, "id")).noneMatch(v -> vid.equals(s(v, "id")) && d(v, "min") <= d(ord, "goods"))))
            return err("10003", "该优惠券不可用");
        ord.addProperty("pay_type", pay);
        ord.addProperty("pay", String.valueOf(PAY.indexOf(pay)));
        ord.addProperty("voucher_id", vid);
        return null;
    }

    private JsonObject prices(JsonObject ord) {
        JsonObject st = stores.get(s(ord, "store_id")), v = voucher(ord);
        // The online discount applies only to non-cash orders. For example, goods 25, shipping 5,
        // online_off 3 and a voucher worth 10 give 17.00. The total is clamped at 0.
        double g = d(ord, "goods"), ship = d(ord, "ship"), off = "cashpay".equals(s(ord, "pay_type")) ? 0 : d(st, "online_off"),
                vv = v == null ? 0 : d(v, "value");
        JsonArray row = ja(Stream.of(o("title", "商品金额", "price", "¥" + m(g)), o("title", "配送费", "price", "¥" + m(ship))));
        if (off > 0) row.add(o("title", "在线支付立减", "price", "-¥" + m(off)));
        if (v != null) row.add(o("title", v.get("title"), "price", "-¥" + m(vv)));
        ord.addProperty("discount_money", m(Math.max(0, g + ship - off - vv)));
        return o("discount_money", ord.get("discount_money"), "row", row);
    }

    /** The order screen's data for an order not yet placed or not yet paid. */
    private JsonObject main(JsonObject ord, JsonObject u) {
        JsonObject st = stores.get(s(ord, "store_id"));
        double goods = d(ord, "goods"), off = d(st, "online_off");
        boolean alert = ord.get("alert").getAsBoolean();
        List<JsonObject> addr = addresses(s(u, "id"));
        // The list starts with the as-soon-as-possible entry, and a pickup entry is put ahead of
        // it when the store has "pickup".
        List<String> times = new ArrayList<>(List.of("尽快送达"));
        if (st.has("pickup")) times.add(0, "上门自提");
        LocalTime t = LocalTime.now().withSecond(0).withNano(0).plusMinutes((long) d(st, "delivery_time"));
        // Three half-hour slots follow now plus delivery_time. At 10:07 with 40 minutes, t is
        // 10:47 and the slots are 11:00, 11:30 and 12:00. A time already on :00 or :30 moves a
        // full 30 minutes, so a slot is never t itself. LocalTime wraps past midnight.
        for (int i = 0; i < 3; i++) times.add((t = t.plusMinutes(30 - t.getMinute() % 30)).toString());
        return o("id", s(ord, "id"), "money", m(goods + d(ord, "ship")), "store_name", s(st, "name"), "is_online_pay", online(st) ? "1" : "0",
                "support_pay_type", s(st, "pay_type"), "time_alert", "0", "is_need_show_alert", alert ? "1" : "0", "alert_text", alert ? CLOSED : "",
                "address", addr.isEmpty() ? null : addr.get(addr.size() - 1),
                "content", ja(each(ord.get("items")).map(i -> o("title", i.get("title"), "price", i.get("price"), "count", s(i, "count")))),
                "distributiontime", o("rows", ja(times.stream().map(x -> o("time", x)))), "price_list", prices(ord),
                "support_preferential", ja(Stream.of(o("title", "在线支付立减" + m(off) + "元", "icon_image_url", img("off"),
                        "preferential_price", "-" + m(off))).filter(x -> off > 0 && online(st))),
                "volume", o("enablecount", String.valueOf(avail(u, s(ord, "id")).filter(v -> d(v, "min") <= goods).count()),
                        "rows", ja(avail(u, s(ord, "id")).map(v -> {
                            boolean ok = d(v, "min") <= goods;
                            return o("id", s(v, "id"), "title", ok ? s(v, "title") : "订单满" + m(d(v, "min")) + "元可用", "value", m(d(v, "value")),
                                    "expire_time", s(v, "expire_time"), "is_disable", ok ? "0" : "1");
                        }))));
    }

    private JsonObject orderRow(JsonObject x) {
        // The button follows the status: 0 offers payment, 1 offers receipt confirmation, and
        // anything else offers buying again.
        String st = s(x, "status"), btn = "0".equals(st) ? "goto_pay" : "1".equals(st) ? "confirm_received" : "buy_again";
        boolean cm = x.get("commented").getAsBoolean();
        // Whole minutes since the order was created. For example, 90 gives 90 / 60 = 1 hour, and
        // 3000 gives 3000 / 1440 = 2 days.
        long min = (System.currentTimeMillis() - (long) d(x, "add_time")) / 60000;
        List<JsonObject> items = each(x.get("items")).collect(Collectors.toList());
        return o("id", s(x, "id"), "order_id", s(x, "id"), "acc_id", s(x, "acc_id"), "city", s(x, "city"), "store_id", s(x, "store_id"),
                "store_name", s(stores.get(s(x, "store_id")), "name"), "status", st, "order_status", STATUS.get(st),
                "order_title", s(items.get(0), "title") + (items.size() > 1 ? "等" + items.size() + "件商品" : ""),
                "pic_url", ja(items.stream().map(i -> new JsonPrimitive(img("p" + s(i, "product_id"))))), "discount_money", s(x, "discount_money"),
                "refund_status_text", x.has("refund") ? s(x.get("refund"), "status") : "",
                "timediff", min < 1 ? "刚刚" : min < 60 ? min + "分钟前" : min < 1440 ? min / 60 + "小时前" : min / 1440 + "天前",
                "action_btn_type", btn, "action_btn_title", "goto_pay".equals(btn) ? "去支付" : "confirm_received".equals(btn) ? "确认收货" : "再来一单",
                "pay_type", s(x, "pay"), "is_comment", cm ? "1" : "0", "can_comment", cm ? "1" : "0");
    }

    /** The user's orders, newest first. */
    private Stream<JsonObject> mine(String uid) {
        // Ids come from the rising counter, so sorting on the negated numeric id puts the newest
        // first.
        return orders.stream().filter(x -> uid.equals(s(x, "user_id"))).sorted(Comparator.comparingDouble(x -> -d(x, "id")));
    }

    private static void log(JsonObject ord, String text) {
        ord.getAsJsonArray("log").add(o("text", text, "add_time", now()));
    }

    private JsonObject storeRow(JsonObject x, double la, double lo) {
        String id = s(x, "id");
        // order_num counts this store's placed orders from all users, drafts excluded. distance is
        // measured from la and lo.
        return o("id", id, "store_name", s(x, "name"), "pic_url", img("s" + id), "delivery_time", s(x, "delivery_time") + "分钟",
                "is_online_order", online(x) ? "1" : "0", "shipping_money", "配送费¥" + m(d(x, "shipping_money")), "business_hours", s(x, "hours"),
                "limit_price", m(d(x, "limit_price")), "sort_name", s(x, "sort_name"), "rank", rank(x), "booking_time", "",
                "order_num", String.valueOf(orders.stream().filter(r -> id.equals(s(r, "store_id")) && !"-1".equals(s(r, "status"))).count()),
                "distance", dist(km(la, lo, d(x, "lat"), d(x, "lon"))), "is_can_neworder", "1", "is_disable", s(x, "is_disable"),
                "tip", s(x, "tip"), "is_ontime", "1", "pay_type", s(x, "pay_type"), "icon_url", new JsonArray(), "activity", x.get("activity"));
    }

    private JsonObject hot(JsonObject pr) {
        String id = s(pr, "id");
        // old_price is empty when the product has no positive "old".
        return o("pic_url", img("p" + id), "title", pr.get("title"), "now_price", m(d(pr, "price")), "old_price", d(pr, "old") > 0 ? m(d(pr, "old")) : "",
                "store_id", pr.get("store_id"), "sort_id", pr.get("sort_id"), "show_icon_type", "1", "products_id", id,
                "big_pic_url", img("p" + id + "b"), "icon_url", img("hot"));
    }

    private JsonObject product(JsonObject pr) {
        String id = s(pr, "id");
        // order_num totals this product's counts across every user's placed orders, drafts
        // excluded.
        return o("product_id", id, "goods_id", id, "sort_id", pr.get("sort_id"), "sort_name", pr.get("sort_name"), "store_id", pr.get("store_id"),
                "title", pr.get("title"), "price", m(d(pr, "price")), "original_price", d(pr, "old") > 0 ? m(d(pr, "old")) : "",
                "content", pr.has("offers") ? ja(each(pr.get("offers")).map(c -> o("title", c.get("title"), "price", m(d(c, "price"))))) : new JsonArray(),
                "spec", pr.get("spec"), "num", s(pr, "stock"), "pic_url", img("p" + id), "big_pic_url", img("p" + id + "b"), "custom_pic_url", "",
                "max_buy_count", s(pr, "max"), "over_hint", "每单限购" + s(pr, "max") + "件", "status", "1", "online", "1", "type", "1",
                "order_num", String.valueOf(orders.stream().filter(r -> !"-1".equals(s(r, "status"))).flatMap(r -> each(r.get("items")))
                        .filter(i -> id.equals(s(i, "product_id"))).mapToLong(i -> (long) d(i, "count")).sum()));
    }

    private static JsonObject terms(JsonObject st) {
        double free = d(st, "free_shipping");
        // With free_shipping above 0, the text shows the free-shipping threshold. Otherwise it
        // shows the fixed shipping fee.
        return o("limit_price", m(d(st, "limit_price")), "shipping_conditions_money", m(free),
                "shipping_money_des", free > 0 ? "满" + m(free) + "元免配送费" : "配送费¥" + m(d(st, "shipping_money")));
    }

    private Stream<JsonObject> nearby(Map<String, String> p) {
        double la = num(p.get("lat")), lo = num(p.get("lon"));
        // A location of lat 0 and lon 0, which is also what missing parameters read as, means no
        // location, so there are no nearby communities.
        if (la == 0 && lo == 0) return Stream.empty();
        return communities.values().stream().map(c -> village(c, km(la, lo, d(c, "lat"), d(c, "lon"))))
                .filter(v -> d(v, "km") <= 5).sorted(Comparator.comparingDouble(v -> d(v, "km")));
    }

    private static JsonObject village(JsonObject c, double km) {
        // A negative km leaves distance and km out, because o() skips null values.
        return o("location_id", c.get("id"), "location_name", c.get("name"), "city", c.get("city"), "city_name", c.get("city_name"),
                "district_name", c.get("district"), "distance", km < 0 ? null : dist(km), "km", km < 0 ? null : km);
    }

    private JsonObject city(JsonObject c) {
        return o("city", c.get("name"), "name", c.get("code"), "is_disable", c.get("is_disable"), "sort", c.get("sort"));
    }

    private static boolean serves(JsonObject st, JsonObject community) {
        // JsonArray.contains compares JSON values, so a community id "3" does not match a number 3
        // in the store's list.
        return st.getAsJsonArray("communities").contains(community.get("id"));
    }

    private static boolean online(JsonObject st) {
        // The store takes online payment when its pay_type text contains alipay or weixin.
        return s(st, "pay_type").matches(".*(alipay|weixin).*");
    }

    private static boolean open(String hours) {
        // hours is "HH:mm-HH:mm" and both ends are open. When the start is not before the end, the
        // window wraps midnight: "22:00-02:00" is open from 22:00 or until 02:00. Equal ends count
        // as always open.
        String[] f = hours.split("-");
        LocalTime a = LocalTime.parse(f[0]), b = LocalTime.parse(f[1]), n = LocalTime.now().withSecond(0).withNano(0);
        return a.isBefore(b) ? !n.isBefore(a) && !n.isAfter(b) : !n.isBefore(a) || !n.isAfter(b);
    }

    private String rank(JsonObject st) {
        // The mean of all comment ranks to one decimal, and "5.0" when there are none.
        return String.format(Locale.US, "%.1f", each(st.get("comments")).mapToDouble(c -> d(c, "rank")).average().orElse(5));
    }

    private String kind(JsonObject comment) {
        double r = d(comment, "rank");
        // For example, 4 is good, 3.5 is normal and 2.9 is bad.
        return r >= 4 ? "good" : r >= 3 ? "normal" : "bad";
    }

    private String img(String key) {
        // Every image URL ends up in answer's default branch and is served the same PNG.
        return url + "/img/" + key + ".png";
    }

    /** A page of rows (parameter p, from 1) with the paging fields; 10001 when the page is empty. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> p, JsonObject out) {
        // A missing, non-numeric or below-1 page reads as page 1. A page past the end is empty and
        // gives error 10001.
        int n = all.size(), pg = Math.max(1, (int) num(p.getOrDefault("p", "1")));
        List<JsonObject> rows = all.subList(Math.min(n, (pg - 1) * PAGE), Math.min(n, pg * PAGE));
        if (rows.isEmpty()) return err("10001", "暂无更多数据");
        String pages = String.valueOf((n + PAGE - 1) / PAGE);
        JsonObject r = o("p", String.valueOf(pg), "total_pages", pages, "total_page", pages, "page_size", String.valueOf(PAGE),
                "total_rows", String.valueOf(n), "rows", ja(rows.stream()));
        // The caller's extra fields are copied onto every page, sharing the same JSON elements.
        out.entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        return ok(r);
    }

    private static JsonObject ok(JsonElement data) {
        // Every JSON answer has code, msg and data. "0" marks success.
        return o("code", "0", "msg", "成功", "data", data);
    }

    private static JsonObject err(String code, String msg) {
        // Failures keep the same shape, with an empty data object, and still go out as HTTP 200.
        return o("code", code, "msg", msg, "data", new JsonObject());
    }

    /**
     * Builds an object from alternating keys and values. Null values are left out entirely, JSON
     * elements are added as they are, and other values are stored as their toString.
     */
    private static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) r.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) r.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) r.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) r.addProperty((String) kv[i], v.toString());
        }
        return r;
    }

    private static JsonArray ja(Stream<? extends JsonElement> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    private static Stream<JsonObject> each(JsonElement array) {
        // The element must be a JSON array whose entries are all objects, or the call throws.
        return StreamSupport.stream(array.getAsJsonArray().spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    private static String s(JsonElement o, String k) {
        // A null object, a missing key or a JSON null all read as "".
        JsonElement v = o == null ? null : o.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static double d(JsonElement o, String k) {
        return num(s(o, k));
    }

    private static double num(String v) {
        try {
            // A null or unparsable value is caught and reads as 0, so a missing parameter is
            // numeric 0.
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String m(double v) {
        // Always two decimals with a dot, so 3 becomes "3.00".
        return String.format(Locale.US, "%.2f", v);
    }

    private static String mask(String mobile) {
        // Only 11-character values are masked: the first 3 and last 4 characters are kept and the
        // middle 4 replaced with ****. Other values are returned unchanged.
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static double km(double la1, double lo1, double la2, double lo2) {
        double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
        // The haversine formula. 12742 is 2 × 6371, twice a mean Earth radius in km, so the result
        // is in km.
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private static String dist(double km) {
        // Under 1 km, the distance is rounded metres: 0.3456 gives "346m". Otherwise it is km to
        // one decimal: 2.34 gives "2.3km".
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km);
    }
}
