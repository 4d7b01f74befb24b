// Stand-in replacement of the app's backend for local runs and tests: in-memory, JDK HTTP server + gson, seed data in seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StubServer {
    static final Gson GSON = new Gson();
    static HttpServer server;
    static String base;
    static JsonObject seed;
    static int nextId;
    static int processed;
    static int uploadTokenLife;
    static Map<String, byte[]> files;
    static Map<String, String> codes, uploadTokens;
    static Map<String, User> tokens, byLogin;
    static Map<Integer, User> users;
    static Map<String, Set<Integer>> likes;
    static Map<String, JsonObject> orders;
    static List<JsonObject> comments, processes, feedbacks;

    static class User {
        int id, gold, signInCount;
        String phone;
        LocalDate lastSignIn;
        Map<String, Integer> tasks = new HashMap<>();
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("stub server on " + base);
    }

    public static synchronized void start(int port) throws IOException {
        base = "http://localhost:" + port + "/";
        String text = new String(StubServer.class.getResourceAsStream("/seed.json").readAllBytes(), StandardCharsets.UTF_8);
        seed = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        nextId = 1000;
        processed = seed.get("processCount").getAsInt();
        uploadTokenLife = 3600;
        files = new HashMap<>();
        codes = new HashMap<>();
        uploadTokens = new HashMap<>();
        tokens = new HashMap<>();
        byLogin = new HashMap<>();
        users = new HashMap<>();
        likes = new HashMap<>();
        orders = new LinkedHashMap<>();
        comments = new ArrayList<>();
        processes = new ArrayList<>();
        feedbacks = new ArrayList<>();
        for (JsonElement c : seed.getAsJsonArray("comments")) comments.add(0, c.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
            files.put(e.getKey(), png(e.getValue().getAsString()));
        }
        files.put("app.apk", "stub apk".getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            synchronized (StubServer.class) {
                try {
                    handle(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The last verify code sent to this phone (the SMS is only written to the log). */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Billing answers unpaid until this call marks the order paid, which adds its gold. */
    public static synchronized boolean markPaid(String orderNo) {
        JsonObject o = orders.get(orderNo);
        if (o == null || !"pending".equals(o.get("status").getAsString())) return false;
        o.addProperty("status", "succeeded");
        users.get(o.get("userId").getAsInt()).gold += o.get("gold").getAsInt();
        return true;
    }

    /** Upload tokens issued from now on expire this many seconds after issue (start sets 3600); uploads past it are refused. */
    public static synchronized void setUploadTokenLife(int seconds) {
        uploadTokenLife = seconds;
    }

    public static synchronized void setVersion(int code, boolean mandatory) {
        seed.getAsJsonObject("version").addProperty("code", code);
        seed.getAsJsonObject("version").addProperty("mandatoryUpgrade", mandatory ? 1 : 0);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", files.get(path.substring(7)));
        } else if (path.startsWith("/pay/query/") && orders.containsKey(path.substring(11))) {
            JsonObject o = orders.get(path.substring(11));
            send(ex, 200, "application/json", json(map("id", "pay_" + o.get("orderNo").getAsString(), "order_no", o.get("orderNo"),
                    "pay_amt", o.get("money"), "status", o.get("status"))));
        } else if (path.startsWith("/api/")) {
            String s = new String(body, StandardCharsets.UTF_8);
            JsonObject in = s.isBlank() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
            Map<String, Object> out;
            try {
                out = map("data", api(path.substring(5), in, ex.getRequestHeaders().getFirst("token")), "code", 200, "message", "成功", "success", true);
            } catch (Fail f) {
                out = map("data", null, "code", f.code, "message", f.getMessage(), "success", false);
            }
            send(ex, 200, "application/json", json(out));
        } else if (path.equals("/") && ex.getRequestMethod().equals("POST")) {
            upload(ex, body);
        } else {
            send(ex, 404, "application/json", json(map("status", "failed", "error_msg", "not found")));
        }
    }

    static Object api(String name, JsonObject in, String token) {
        User u = token == null ? null : tokens.get(token);
        switch (name) {
            case "getVerifyCode": {
                String phone = str(in, "phone");
                if (phone == null || !phone.matches("\\d{11}")) throw new Fail(400, "请输入正确的手机号");
                String code = String.format("%06d", new Random().nextInt(1000000));
                codes.put(phone, code);
                System.out.println("verify code for " + phone + ": " + code);
                return null;
            }
            case "login":
                return login(in);
            case "home": {
                JsonArray cases = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("hotCases")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    int id = c.get("id").getAsInt();
                    c.addProperty("comment", comments.stream().filter(m -> m.get("hotCaseId").getAsInt() == id).count());
                    c.addProperty("isPraise", u != null && likes("1", id).contains(u.id));
                    cases.add(c);
                }
                return map("bannerList", seed.get("banners"), "hotCaseList", cases, "rechargeImage", seed.get("rechargeImage"));
            }
            case "getFreshVersion":
                return seed.get("version");
            case "getPrices":
                return seed.get("prices");
            case "processCount":
                return String.valueOf(processed);
            case "queryComment": {
                int caseId = hotCase(str(in, "hotCaseId")).get("id").getAsInt();
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : comments) {
                    if (c.get("hotCaseId").getAsInt() != caseId) continue;
                    JsonObject copy = c.deepCopy();
                    copy.addProperty("isPraise", u != null && likes("2", c.get("id").getAsInt()).contains(u.id));
                    list.add(copy);
                }
                return page(list, in);
            }
        }
        if (u == null) throw new Fail(2002, "登录已失效，请重新登录");
        switch (name) {
            case "userInfo":
                return info(u, token);
            case "refreshToken": {
                // The old token stays valid: the app may send several calls with it at start.
                String t = UUID.randomUUID().toString();
                tokens.put(t, u);
                return info(u, t);
            }
            case "logout":
                tokens.remove(token);
                return null;
            case "praise": {
                String type = str(in, "type");
                int id = num(in, "id");
                JsonObject target = null;
                if ("1".equals(type)) target = hotCase(str(in, "id"));
                for (JsonObject c : comments) if ("2".equals(type) && c.get("id").getAsInt() == id) target = c;
                if (target == null) throw new Fail(400, "点赞对象不存在");
                Set<Integer> set = likes(type, id);
                boolean liked = set.add(u.id) || !set.remove(u.id);
                target.addProperty("praise", target.get("praise").getAsInt() + (liked ? 1 : -1));
                return liked ? "1" : "0";
            }
            case "comment": {
                String text = str(in, "context");
                if (text == null || text.isBlank()) throw new Fail(400, "评论内容不能为空");
                JsonObject c = new JsonObject();
                c.addProperty("id", ++nextId);
                c.add("hotCaseId", hotCase(str(in, "hotCaseId")).get("id"));
                c.addProperty("content", text);
                c.addProperty("commentNickname", nickname(u));
                c.add("commentHeadimgurl", seed.get("avatar"));
                c.addProperty("commentTime", String.valueOf(System.currentTimeMillis()));
                c.addProperty("praise", 0);
                comments.add(0, c);
                return null;
            }
            case "signIn": {
                LocalDate today = LocalDate.now();
                if (today.equals(u.lastSignIn)) throw new Fail(400, "今日已签到");
                u.signInCount = today.minusDays(1).equals(u.lastSignIn) ? u.signInCount + 1 : 1;
                u.lastSignIn = today;
                u.gold += reward(u.signInCount);
                return info(u, token);
            }
            case "queryDayCompleted": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("tasks")) {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    int status = u.tasks.getOrDefault(LocalDate.now() + ":" + t.get("taskId"), 0);
                    t.addProperty("status", status);
                    t.addProperty("dayCompleted", status > 0 ? 1 : 0);
                    t.addProperty("day", LocalDate.now().toString());
                    t.addProperty("userId", u.id);
                    list.add(t);
                }
                return list;
            }
            case "completedTask":
            case "getGold": {
                JsonObject task = null;
                for (JsonElement e : seed.getAsJsonArray("tasks")) {
                    if (e.getAsJsonObject().get("taskId").getAsString().equals(str(in, "taskId"))) task = e.getAsJsonObject();
                }
                if (task == null) throw new Fail(400, "任务不存在");
                String key = LocalDate.now() + ":" + task.get("taskId");
                int status = u.tasks.getOrDefault(key, 0);
                boolean collect = name.equals("getGold");
                if (status != (collect ? 1 : 0)) throw new Fail(400, collect ? "任务未完成或已领取" : "任务已完成");
                u.tasks.put(key, status + 1);
                if (collect) u.gold += task.get("gold").getAsInt();
                return null;
            }
            case "uploadToken": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (JsonElement e : in.has("extensions") ? in.getAsJsonArray("extensions") : new JsonArray()) {
                    String key = ("1".equals(str(in, "type")) ? "repair/" : "feedback/") + UUID.randomUUID() + "." + e.getAsString();
                    String policy = json(map("scope", "photoutil:" + key, "deadline", System.currentTimeMillis() / 1000 + uploadTokenLife));
                    // Unlike a Qiniu upload token, whose middle part signs the policy with the
                    // account's secret key, the middle part here is a random id and nothing is
                    // signed.
                    String t = "stub:" + UUID.randomUUID() + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
                    uploadTokens.put(t, key);
                    list.add(map("fileKey", key, "token", t));
                }
                return list;
            }
            case "repair": {
                String key = str(in, "quniuKey");
                int type = num(in, "type");
                if (key == null || !files.containsKey(key)) throw new Fail(400, "图片不存在，请重新上传");
                if (type < 1 || type > 3) throw new Fail(400, "不支持的修复类型");
                int cost = type == 2 ? 0 : seed.get("onceGold").getAsInt();
                if (u.gold < cost) throw new Fail(400, "金币不足，请先充值");
                u.gold -= cost;
                String out = "processed/" + UUID.randomUUID() + ".png";
                files.put(out, files.get(key));
                JsonObject p = new JsonObject();
                p.addProperty("id", ++nextId);
                p.addProperty("processTime", String.valueOf(System.currentTimeMillis()));
                p.addProperty("processUrl", base + "files/" + out);
                p.addProperty("sourceUrl", base + "files/" + key);
                p.addProperty("type", type);
                p.addProperty("userId", u.id);
                processes.add(0, p);
                processed++;
                return map("processUrl", p.get("processUrl"), "sourceUrl", p.get("sourceUrl"));
            }
            case "imgBefore":
                return page(mine(u), in);
            case "deleteProcess": {
                if (!processes.removeIf(p -> p.get("userId").getAsInt() == u.id && p.get("id").getAsString().equals(str(in, "id")))) {
                    throw new Fail(400, "照片不存在");
                }
                return null;
            }
            case "feedback": {
                if (str(in, "content") == null || str(in, "content").isBlank()) throw new Fail(400, "反馈内容不能为空");
                in.addProperty("userId", u.id);
                feedbacks.add(in);
                System.out.println("feedback: " + in);
                return null;
            }
            case "payMoney": {
                if (num(in, "payChannel") != 4) throw new Fail(400, "不支持的支付方式");
                JsonObject price = null;
                for (JsonElement e : seed.getAsJsonArray("prices")) {
                    if (e.getAsJsonObject().get("id").getAsInt() == num(in, "pricesId")) price = e.getAsJsonObject();
                }
                if (price == null) throw new Fail(400, "充值档位不存在");
                String no = "P" + System.currentTimeMillis() + (++nextId);
                JsonObject o = new JsonObject();
                o.addProperty("orderNo", no);
                o.addProperty("userId", u.id);
                o.add("gold", price.get("gold"));
                o.add("money", price.get("money"));
                o.addProperty("status", "pending");
                orders.put(no, o);
                String payment = json(map("id", "pay_" + no, "order_no", no, "status", "succeeded", "pay_channel", "alipay",
                        "pay_amt", price.get("money"), "query_url", base + "pay/query/" + no, "expend", map("pay_info", "stub-alipay-" + no)));
                return map("payNo", no, "flowNo", "pay_" + no, "payChannel", "alipay",
                        "extendedParameters", map("id", "pay_" + no, "payInfo", payment));
            }
            case "getStatus": {
                JsonObject last = null;
                for (JsonObject o : orders.values()) if (o.get("userId").getAsInt() == u.id) last = o;
                if (last == null) throw new Fail(400, "没有订单");
                return last.get("status").getAsString();
            }
        }
        throw new Fail(404, "未知接口 " + name);
    }

    static Object login(JsonObject in) {
        String type = String.valueOf(str(in, "type")), code = str(in, "code"), phone = str(in, "phone");
        String id;
        if (type.equals("1")) {
            id = null;
        } else if (type.equals("2")) {
            if (phone == null || code == null || !code.equals(codes.get(phone))) throw new Fail(400, "验证码错误");
            codes.remove(phone);
            id = phone;
        } else if (type.equals("5")) {
            if (code == null || code.isBlank()) throw new Fail(400, "一键登录失败");
            id = "auth:" + code;
        } else {
            throw new Fail(400, "不支持的登录方式");
        }
        User u = id == null ? null : byLogin.get(id);
        boolean created = u == null;
        if (created) {
            u = new User();
            u.id = ++nextId;
            u.phone = type.equals("2") ? phone : null;
            u.gold = seed.get("newUserGold").getAsInt();
            users.put(u.id, u);
            if (id != null) byLogin.put(id, u);
        }
        String t = UUID.randomUUID().toString();
        tokens.put(t, u);
        Map<String, Object> info = info(u, t);
        info.put("newRegister", created);
        return info;
    }

    static Map<String, Object> info(User u, String token) {
        LocalDate today = LocalDate.now();
        boolean signed = today.equals(u.lastSignIn);
        int streak = signed || today.minusDays(1).equals(u.lastSignIn) ? u.signInCount : 0;
        return map("id", u.id, "phone", u.phone, "nickname", nickname(u), "headimgurl", seed.get("avatar"), "sex", 0,
                "gold", u.gold, "onceGold", seed.get("onceGold"), "processCount", mine(u).size(), "signInCount", streak,
                "todayIsSignIn", signed, "alsoCount", reward(streak + 1), "signinGoldList", seed.get("signinGoldList"), "token", token);
    }

    static int reward(int day) {
        JsonArray list = seed.getAsJsonArray("signinGoldList");
        return list.get(Math.min(day, list.size()) - 1).getAsInt();
    }

    static String nickname(User u) {
        return u.phone != null ? "用户" + u.phone.substring(7) : "用户" + u.id;
    }

    static List<JsonObject> mine(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : processes) if (p.get("userId").getAsInt() == u.id) list.add(p);
        return list;
    }

    static JsonObject hotCase(String id) {
        for (JsonElement e : seed.getAsJsonArray("hotCases")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new Fail(400, "案例不存在");
    }

    static Set<Integer> likes(String type, int id) {
        return likes.computeIfAbsent(type + ":" + id, k -> new HashSet<>());
    }

    static Map<String, Object> page(List<JsonObject> all, JsonObject in) {
        JsonObject p = in.has("page") ? in.getAsJsonObject("page") : new JsonObject();
        int index = Math.max(0, num(p, "pageIndex")), size = p.has("pageSize") ? Math.max(1, num(p, "pageSize")) : 20;
        int from = Math.min(all.size(), index * size);
        return map("list", all.subList(from, Math.min(all.size(), from + size)), "pageCount", (all.size() + size - 1) / size,
                "pageIndex", index, "pageSize", size, "total", all.size());
    }

    /** Qiniu form upload: multipart fields token, key and file, answered as Qiniu does (JSON and X-Reqid). */
    static void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4, part.length() - 2));
        }
        // Qiniu checks a token by its signature alone, while this stub accepts only tokens it
        // issued itself and still holds in uploadTokens.
        String key = uploadTokens.get(parts.get("token"));
        ex.getResponseHeaders().add("X-Reqid", UUID.randomUUID().toString());
        if (key == null || !key.equals(parts.get("key")) || parts.get("file") == null) {
            send(ex, 401, "application/json", json(map("error", "invalid upload token or key")));
            return;
        }
        String policy = parts.get("token").substring(parts.get("token").lastIndexOf(':') + 1);
        if (JsonParser.parseString(new String(Base64.getUrlDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject()
                .get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            send(ex, 401, "application/json", json(map("error", "expired token")));
            return;
        }
        // Each token here is good for one upload, unlike Qiniu, where a token may be reused until
        // its deadline.
        uploadTokens.remove(parts.get("token"));
        byte[] file = parts.get("file").getBytes(StandardCharsets.ISO_8859_1);
        files.put(key, file);
        // The hash here is the hex of Java's array hash code, not Qiniu's content etag, so it will
        // not match the hash Qiniu gives for the same file.
        send(ex, 200, "application/json", json(map("key", key, "hash", Integer.toHexString(Arrays.hashCode(file)))));
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        return GSON.toJson(o);
    }

    static byte[] png(String color) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
