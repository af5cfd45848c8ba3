// Stand-in for the app's servers on this machine: the API (SMS and device login, user info, VIP plans, orders,
// feedback, scan recognition), the STS credential endpoint, the OSS bucket (PutObject, GET) and the report server of com.obvalin.ttsdk.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

import javax.imageio.ImageIO;

public class StandInServer {
    /** Billing: orders stay unpaid unless test code sets this; then an order's status check marks it paid. */
    public static volatile boolean paid;
    public static final String BUCKET = "scanner";
    /** Feedback texts received, oldest first. */
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
    /** Order status checks asked, as "tid clientOk=… paid=…". */
    public final List<String> statusChecks = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, Object>> plans;
    private final Map<String, String> codes = new ConcurrentHashMap<>(), reports = new ConcurrentHashMap<>();
    private final Map<String, User> byToken = new ConcurrentHashMap<>(), byMobile = new ConcurrentHashMap<>(),
            byDevice = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, byte[]> objects = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<String> stsTokens = ConcurrentHashMap.newKeySet(), cookies = ConcurrentHashMap.newKeySet();
    private int seq = 10000;

    static class User {
        String userId, idcode, openid = "", head = "";
    }

    static class Order {
        String tid, userId, title, price;
        long paidAt;
        int days;
    }

    private StandInServer(int port) throws IOException {
        File file = new File("stubs/standin/plans.json");
        plans = gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                new TypeToken<List<Map<String, Object>>>() {}.getType());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the port (0: a free one). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StandInServer at " + s.baseUrl() + " (run the app with -Dapp.server=" + s.baseUrl() + ")");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS code last sent to the mobile and not yet used, or null. */
    public String smsCode(String mobile) {
        return codes.get(mobile);
    }

    /** "query\nbody" of the last report posted to a path such as "/v2/behavior", or null. */
    public String lastReport(String path) {
        return reports.get(path);
    }

    /** Bytes stored in the bucket under the object key. */
    public byte[] object(String key) {
        return objects.get(key);
    }

    public List<String> objectKeys() {
        synchronized (objects) {
            return new ArrayList<>(objects.keySet());
        }
    }

    String network() {
        return baseUrl() + "/" + BUCKET + "/";
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String hex(int bytes) {
        return String.format("%0" + bytes * 2 + "x", new java.math.BigInteger(bytes * 8, random));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = params(query);
            if (path.startsWith("/api/")) {
                if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("urlencoded"))
                    p.putAll(params(new String(body, StandardCharsets.UTF_8)));
                api(ex, path, p, byToken.get(String.valueOf(ex.getRequestHeaders().getFirst("token"))));
            } else if (path.startsWith("/v2/") || path.startsWith("/rp/")) report(ex, path, query, p, body);
            else if (path.startsWith("/avatar/")) send(ex, 200, "image/png", png(path.hashCode()));
            else if (path.equals("/wiki")) send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + p.get("q")
                    + "</h1><p>" + p.get("q") + "：图片中占比最多的颜色。</p></body></html>").getBytes(StandardCharsets.UTF_8));
            else if (path.startsWith("/" + BUCKET + "/")) oss(ex, path.substring(BUCKET.length() + 2), body);
            else send(ex, 404, "text/plain", "no such path".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String path, Map<String, String> p, User user) throws Exception {
        String mobile = p.getOrDefault("mobile", "");
        switch (path) {
            case "/api/sms/send":
                if (!mobile.matches("1\\d{10}")) { reply(ex, 400, "手机号格式不正确", null); return; }
                codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                System.out.println("StandInServer: SMS code for " + mobile + ": " + codes.get(mobile));
                reply(ex, 200, "ok", null);
                return;
            case "/api/user/login":
                if (!p.getOrDefault("code", "-").equals(codes.get(mobile))) { reply(ex, 401, "验证码错误", null); return; }
                codes.remove(mobile);
                User u = byMobile.computeIfAbsent(mobile, m -> newUser());
                u.openid = "o" + md5(mobile).substring(0, 16);
                u.head = baseUrl() + "/avatar/" + u.userId + ".png";
                reply(ex, 200, "ok", userJson(u, true));
                return;
            case "/api/user/device":
                String device = p.getOrDefault("deviceId", "");
                reply(ex, 200, "ok", userJson(device.isEmpty() ? newUser() : byDevice.computeIfAbsent(device, d -> newUser()), true));
                return;
            case "/api/sts/getCert":
                String token = hex(24);
                stsTokens.add(token);
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                send(ex, 200, "application/json", json(map("data", map("accessKeyId", "STS." + hex(8), "accessKeySecret", hex(16),
                        "securityToken", token, "expiration", f.format(new Date(System.currentTimeMillis() + 3600_000)),
                        "oss_NETWORK", network(), "oss_ENDPOINT", baseUrl(), "oss_BUCKET_NAME", BUCKET,
                        "oss_ROOT_PATH", "scan/", "oss_IMG_TYPE", ".jpg"))));
                return;
            case "/api/vip/plans":
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> plan : plans) if (offered(plan, user)) list.add(plan);
                reply(ex, 200, "ok", map("list", list));
                return;
            case "/api/feedback":
                if (p.getOrDefault("content", "").trim().isEmpty()) { reply(ex, 400, "请输入反馈内容", null); return; }
                feedback.add(p.get("content"));
                reply(ex, 200, "ok", null);
                return;
            case "/api/scan":
                Recognizer.scan(this, ex, p.getOrDefault("imgUrl", ""), p.getOrDefault("type", ""));
                return;
        }
        if (user == null) { reply(ex, 401, "请先登录", null); return; }
        switch (path) {
            case "/api/user/info":
                reply(ex, 200, "ok", userJson(user, false));
                return;
            case "/api/order/create":
                order(ex, user, p.get("pid"), p.get("channel"));
                return;
            case "/api/order/status":
                Order o = orders.get(p.getOrDefault("tid", ""));
                if (o == null || !o.userId.equals(user.userId)) { reply(ex, 404, "订单不存在", null); return; }
                synchronized (o) {
                    if (paid && o.paidAt == 0) o.paidAt = System.currentTimeMillis() / 1000;
                }
                statusChecks.add(o.tid + " clientOk=" + p.get("clientOk") + " paid=" + (o.paidAt > 0));
                reply(ex, 200, "ok", o.paidAt > 0);
                return;
            case "/api/order/code":
                reply(ex, 200, "ok", null);
                return;
            case "/api/order/records":
                if (!user.userId.equals(p.get("userId"))) { reply(ex, 403, "无权查看", null); return; }
                List<Object> records = new ArrayList<>();
                SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (Order r : paidOrders(user))
                    records.add(0, map("title", r.title, "time", time.format(new Date(r.paidAt * 1000)), "balance", r.price, "orderid", r.tid));
                reply(ex, 200, "ok", map("records", records));
                return;
            default:
                reply(ex, 404, "no such path", null);
        }
    }

    /** A plan marked newUserOnly is offered to users without a paid order. */
    private boolean offered(Map<String, Object> plan, User user) {
        return !Boolean.TRUE.equals(plan.get("newUserOnly")) || user == null || paidOrders(user).isEmpty();
    }

    private void order(HttpExchange ex, User user, String pid, String channel) throws Exception {
        Map<String, Object> plan = null;
        for (Map<String, Object> x : plans) if (x.get("pid").equals(pid) && offered(x, user)) plan = x;
        if (plan == null) { reply(ex, 404, "产品不存在", null); return; }
        if (!Boolean.TRUE.equals(plan.get("WEIXIN".equals(channel) ? "isWeixin" : "ALIPAY".equals(channel) ? "isAlipay" : "-"))) {
            reply(ex, 400, "不支持的支付方式", null);
            return;
        }
        Order o = new Order();
        o.tid = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(4);
        o.userId = user.userId;
        o.title = (String) plan.get("title");
        o.price = (String) plan.get("price");
        o.days = ((Number) plan.get("days")).intValue();
        orders.put(o.tid, o);
        Map<String, Object> pay;
        if ("ALIPAY".equals(channel)) {
            String info = "app_id=standin&out_trade_no=" + o.tid + "&total_amount=" + o.price + "&subject=" + URLEncoder.encode(o.title, "UTF-8");
            pay = map("params", info + "&sign=" + md5(info + "standin-key"));
        } else {
            pay = map("prepayid", "wx" + o.tid, "partnerid", "standin", "noncestr", hex(8),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
            pay.put("sign", md5(pay + "standin-key").toUpperCase(Locale.ROOT));
        }
        reply(ex, 200, "ok", map("tid", o.tid, "params", pay));
    }

    private List<Order> paidOrders(User user) {
        List<Order> list = new ArrayList<>();
        synchronized (orders) {
            for (Order o : orders.values()) if (o.userId.equals(user.userId) && o.paidAt > 0) list.add(o);
        }
        list.sort(Comparator.comparingLong(o -> o.paidAt)); // stable: orders paid in one second stay in creation order
        return list;
    }

    private synchronized User newUser() {
        User u = new User();
        u.userId = String.valueOf(++seq);
        u.idcode = hex(4).toUpperCase(Locale.ROOT);
        return u;
    }

    /** VIP runs on from each paid order (a plan of 0 days is forever); expireTime is in seconds, 0 once expired. */
    private Map<String, Object> userJson(User u, boolean withToken) {
        long end = 0, now = System.currentTimeMillis() / 1000;
        boolean forever = false, offer = false;
        for (Order o : paidOrders(u)) {
            forever |= o.days == 0;
            end = Math.max(end, o.paidAt) + (o.days == 0 ? 100L * 366 : o.days) * 86400L;
        }
        for (Map<String, Object> plan : plans) offer |= Boolean.TRUE.equals(plan.get("newUserOnly")) && offered(plan, u);
        Map<String, Object> d = map("userId", u.userId, "idcode", u.idcode, "openid", u.openid, "head", u.head,
                "expireTime", end > now ? end : 0, "isForever", forever, "activiteFlag", offer ? 1 : 0);
        if (withToken) {
            String token = hex(16);
            byToken.put(token, u);
            d.put("token", token);
        }
        return d;
    }

    /** Keeps the report; the reply repeats cookies this server issued and issues new ones for the rest. */
    private void report(HttpExchange ex, String path, String query, Map<String, String> p, byte[] body) throws IOException {
        reports.put(path, query + "\n" + new String(body, StandardCharsets.UTF_8));
        Map<String, Object> d = map();
        for (String name : new String[]{"sp_cookie", "share_cookie"}) {
            String c = p.get(name);
            if (c == null || !cookies.contains(c)) cookies.add(c = name.substring(0, name.indexOf('_')) + "-" + hex(8));
            d.put(name, c);
        }
        send(ex, 200, "application/json", json(map("ret", 200, "msg", "ok", "data", d)));
    }

    /** Path-style /bucket/key (what the SDK sends to an IP endpoint). PutObject needs a security token this server
     * issued; GET serves the stored bytes. */
    private void oss(HttpExchange ex, String key, byte[] body) throws Exception {
        String id = hex(12);
        ex.getResponseHeaders().add("x-oss-request-id", id);
        if ("PUT".equals(ex.getRequestMethod())) {
            // Only checks that the security token is one this server issued, and such tokens never
            // expire here. Real OSS also verifies the request signature made with the access key
            // secret and rejects a token past its expiration; this stub ignores the access key ID,
            // the secret and the expiration it hands out.
            if (!stsTokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("x-oss-security-token")))) {
                send(ex, 403, "application/xml", ("<Error><Code>InvalidAccessKeyId</Code><RequestId>" + id
                        + "</RequestId></Error>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            objects.put(key, body);
            ex.getResponseHeaders().add("ETag", "\"" + md5(body).toUpperCase(Locale.ROOT) + "\"");
            ex.getResponseHeaders().add("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(body)));
            send(ex, 200, null, new byte[0]);
        } else if (objects.containsKey(key)) {
            // The Content-Type here comes only from the key's suffix, so anything not ending in
            // .png is served as image/jpeg. Real OSS returns the Content-Type stored with the
            // object at upload.
            send(ex, 200, key.endsWith(".png") ? "image/png" : "image/jpeg", objects.get(key));
        } else {
            // Real OSS puts more in this error body, such as a message and the request ID. This
            // stub sends only the code.
            send(ex, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes());
        }
    }

    /** CRC-64/XZ (ECMA-182), the checksum OSS reports. */
    static long crc64(byte[] data) {
        long crc = -1;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) crc = (crc >>> 1) ^ (0xC96C5795D7870F42L & -(crc & 1));
        }
        return ~crc;
    }

    static String md5(Object in) throws Exception {
        byte[] b = in instanceof byte[] ? (byte[]) in : String.valueOf(in).getBytes(StandardCharsets.UTF_8);
        return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
    }

    private byte[] png(int seed) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, seed | 0x404040);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private byte[] json(Object o) {
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /** The app's reply envelope (BaseResponse): status 200 on success, else msg says why. */
    void reply(HttpExchange ex, int status, String msg, Object data) throws IOException {
        Map<String, Object> r = map("status", status, "msg", msg);
        if (data != null) r.put("data", data);
        send(ex, 200, "application/json; charset=utf-8", json(r));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    static Map<String, String> params(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }
}
