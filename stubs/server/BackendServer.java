/*
 * Stand-in for the app's backend (its server can't be had here): a plain-JDK HTTP server on
 * 127.0.0.1 that does the work of the endpoints ConnectServer calls. Accounts, tokens, profiles,
 * records, feedback and uploaded photos are kept in memory for as long as it runs; FAQ and
 * recommendation content comes from content.txt beside it.
 *
 * Run: java stubs/server/BackendServer.java [port] [content file]   (port 0 picks a free one)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    public static final long TOKEN_LIFETIME_MS = 7L * 24 * 3600 * 1000;

    /** An account and its profile. */
    public static class Account {
        final int id;
        final String account;
        final String password;
        final int thirdId;
        int bodyId = -1;
        String nickname = "";
        int sex;
        long birthday;
        String photo = "";
        public final List<Map<String, String>> records = new CopyOnWriteArrayList<>();

        public String nickname() { return nickname; }
        public int sex() { return sex; }
        public String photo() { return photo; }

        Account(int id, String account, String password, int thirdId) {
            this.id = id;
            this.account = account;
            this.password = password;
            this.thirdId = thirdId;
        }
    }

    private final HttpServer server;
    private final List<String[]> content = new ArrayList<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private int nextId = 1;

    public BackendServer(int port, String contentFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(contentFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) content.add(line.split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/content.txt");
        System.out.println("backend listening on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public int photoCount() {
        return photos.size();
    }

    /** Makes every token given so far out of date. */
    public void expireTokens() {
        tokenExpiry.replaceAll((token, time) -> 0L);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("photo/") && exchange.getRequestMethod().equals("GET")) {
                byte[] photo = photos.get(path.substring("photo/".length()));
                send(exchange, photo == null ? 404 : 200, photo == null ? new byte[0] : photo, "image/jpeg");
                return;
            }
            if (path.startsWith("goods/")) {
                send(exchange, 200, Placeholder.png(path.substring("goods/".length())), "image/png");
                return;
            }
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            if (!path.equals("photo/upload")) params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            Account user = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
            boolean needsToken = path.equals("userInfo/save") || path.startsWith("deviceData/") || path.equals("photo/upload");
            if (needsToken && (user == null || tokenExpiry.get(exchange.getRequestHeaders().getFirst("token"))
                    < System.currentTimeMillis())) {
                send(exchange, 401, json("status", "0", "message", "token out of date"));
                return;
            }
            String reply;
            switch (path) {
                case "login": reply = login(params); break;
                case "account/userSingUp": reply = register(params); break;
                case "userinfo/thirdLogin": reply = thirdLogin(params); break;
                case "userInfo/save": reply = saveProfile(user, params); break;
                case "deviceData/save": user.records.add(params); reply = json("status", "1"); break;
                case "deviceData/getList": reply = records(user); break;
                case "feedback/save": reply = saveFeedback(params); break;
                case "faq/languageList": reply = languages(); break;
                case "faq/list": reply = faq(params, false); break;
                case "faq/detail": reply = faq(params, true); break;
                case "recommend/list": reply = recommend(Integer.parseInt(params.get("type")), -1); break;
                case "recommend/waterAndOil": reply = recommend(2, Integer.parseInt(params.get("water"))); break;
                case "photo/upload": reply = upload(params.get("name"), body); break;
                default:
                    send(exchange, 404, json("status", "0", "message", "no such endpoint"));
                    return;
            }
            send(exchange, 200, reply);
        } catch (RuntimeException e) {
            send(exchange, 500, json("status", "0", "message", String.valueOf(e)));
        }
    }

    private String login(Map<String, String> p) {
        Account account = accounts.get(p.getOrDefault("userAccount", ""));
        if (account == null || account.thirdId != 0) return json("status", "0", "code", 3004);
        if (!account.password.equals(p.get("userPassword"))) return json("status", "0", "code", 9904);
        return loggedIn(account);
    }

    private synchronized String register(Map<String, String> p) {
        String email = p.getOrDefault("emailAddress", "");
        String password = p.getOrDefault("passWord", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}") || !password.matches("[A-Za-z0-9]{6,16}")) {
            return json("status", "0", "code", 0);
        }
        if (accounts.containsKey(email)) return json("status", "0", "code", 2005);
        accounts.put(email, new Account(nextId++, email, password, 0));
        return json("status", "1");
    }

    private synchronized String thirdLogin(Map<String, String> p) {
        String id = p.getOrDefault("thirdId", "");
        if (id.isEmpty()) return json("status", "0", "code", 0);
        Account account = accounts.computeIfAbsent(id, k -> new Account(nextId++, k, "", Integer.parseInt(p.get("type"))));
        return loggedIn(account);
    }

    private String loggedIn(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        return "{\"status\":\"1\",\"token\":\"" + token + "\",\"data\":" + user(account) + "}";
    }

    private synchronized String saveProfile(Account a, Map<String, String> p) {
        if (p.getOrDefault("nickname", "").isEmpty() || p.getOrDefault("birthday", "").isEmpty()) {
            return json("status", "0", "message", "nickname and birthday are needed");
        }
        if (a.bodyId == -1) a.bodyId = 1000 + a.id;
        a.nickname = p.get("nickname");
        a.sex = Integer.parseInt(p.getOrDefault("sex", "0"));
        a.birthday = LocalDate.parse(p.get("birthday")).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        a.photo = p.getOrDefault("photo", "");
        return "{\"status\":\"1\",\"message\":\"saved\",\"data\":" + user(a) + "}";
    }

    private String records(Account a) {
        List<String> list = new ArrayList<>();
        for (Map<String, String> r : a.records) {
            list.add(json("createTime", Long.parseLong(r.get("createTime")), "partType", Integer.parseInt(r.get("partType")),
                    "skinType", Integer.parseInt(r.get("skinType")), "waterPercent", Integer.parseInt(r.get("waterPercent")),
                    "oilPercent", Integer.parseInt(r.get("oilPercent")), "mac", r.get("mac"), "userid", a.id));
        }
        return "{\"status\":\"1\",\"data\":[" + String.join(",", list) + "]}";
    }

    private String saveFeedback(Map<String, String> p) {
        if (p.getOrDefault("content", "").trim().isEmpty()) return json("status", "0", "message", "content is empty");
        feedback.add(p);
        return json("status", "1");
    }

    private String languages() {
        List<String> list = new ArrayList<>();
        for (String[] c : content) {
            if (c[0].equals("language")) list.add(json("id", Integer.parseInt(c[1]), "name", c[2]));
        }
        return "{\"status\":\"1\",\"data\":[" + String.join(",", list) + "]}";
    }

    private String faq(Map<String, String> p, boolean detail) {
        List<String> list = new ArrayList<>();
        for (String[] c : content) {
            if (!c[0].equals("faq") || !c[2].equals(p.get("languageId"))) continue;
            if (detail && !c[1].equals(p.get("id"))) continue;
            list.add(detail ? json("id", Integer.parseInt(c[1]), "faqTitle", c[3], "faqContent", c[4])
                    : json("id", Integer.parseInt(c[1]), "faqTitle", c[3]));
        }
        return "{\"status\":\"1\",\"data\":[" + String.join(",", list) + "]}";
    }

    /** Items of a type; with a water value (not -1) only those whose water range holds it. */
    private String recommend(int type, int water) {
        List<String> list = new ArrayList<>();
        for (String[] c : content) {
            if (!c[0].equals("recommend") || Integer.parseInt(c[1]) != type) continue;
            if (water != -1 && (water < Integer.parseInt(c[2]) || water > Integer.parseInt(c[3]))) continue;
            list.add(json("title", c[4], "subTitle", c[5], "goodsPhoto", url() + "goods/" + c[6].substring(1),
                    "richText", c[7]));
        }
        return "{\"status\":\"1\",\"data\":[" + String.join(",", list) + "]}";
    }

    private String upload(String name, byte[] body) {
        if (name == null || body.length == 0) return json("status", "0", "message", "empty photo");
        String key = UUID.randomUUID() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        photos.put(key, body);
        return json("status", "1", "url", url() + "photo/" + key);
    }

    private static String user(Account a) {
        return json("userId", a.id, "sysUserInfoid", a.id, "ftUserBodyInfoid", a.bodyId, "email", a.account,
                "nickname", a.nickname, "sex", a.sex, "birthday", a.birthday, "photo", a.photo, "thirdId", a.thirdId);
    }

    /** A JSON object from key, value pairs; numbers stay numbers. */
    static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append('"').append(kv[i]).append("\":");
            Object v = kv[i + 1];
            if (v instanceof Number) sb.append(v);
            else sb.append('"').append(String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n")).append('"');
        }
        return sb.append('}').toString();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain one-colour picture for a recommendation, its colour named by the content file. */
    static class Placeholder {
        static byte[] png(String hex) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 120,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(hex.replace(".png", ""), 16);
            for (int y = 0; y < 120; y++) for (int x = 0; x < 160; x++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }
    }
}
