package stub.server;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's web server: serves /Mobile/Index/&lt;name&gt;Action (replies DES/ECB/PKCS5 + Base64 with
 * key "w2y0z1cx"), the pictures and the HTML pages it names. Data comes from seed.json beside this folder and
 * changes with the calls. Handlers live in one class per area (StartApi, UserApi, HomeApi, CourseApi,
 * CatalogueApi, TeacherApi, OrderApi); this class holds HTTP, parameters, coding, data and reply helpers.
 * Run: java -cp target/test-classes:gson-2.10.1.jar stub.server.StubServer [port]
 */
public final class StubServer {
    public static final String KEY = "w2y0z1cx";
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Object LOCK = new Object();
    static final SecureRandom RND = new SecureRandom();

    /** The data (seed.json, changed by the calls); guarded by LOCK. */
    static JsonObject db;
    /** Load time of the seed in epoch seconds; seed times given as minute offsets count from it. */
    static long t0;
    /** oauth_token -> session {uid, secret, deviceId}; tokens replaced by a login on another device. */
    static final Map<String, String[]> sessions = new HashMap<>();
    static final Set<String> replaced = new HashSet<>();
    /** Files uploaded by the app (path -> bytes), served back like the pictures. */
    static final Map<String, byte[]> uploads = new HashMap<>();
    static final Map<String, Api> API = new HashMap<>();
    static byte[] placeholder;
    static File dir;
    private static HttpServer server;

    /** One handler: returns the whole reply envelope. */
    public interface Api {
        JsonObject call(Req r) throws Exception;
    }

    /** Ends a handler with a failure reply (code, msg). */
    public static final class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static {
        StartApi.register(API);
        UserApi.register(API);
        HomeApi.register(API);
        CourseApi.register(API);
        CatalogueApi.register(API);
        TeacherApi.register(API);
        OrderApi.register(API);
    }

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : port();
        start(port);
        System.out.println("stub server on http://127.0.0.1:" + port + "/Mobile/Index/  (data " + new File(dir, "seed.json") + ")");
    }

    static int port() {
        return Integer.parseInt(System.getProperty("kzxt.server.port", "8999"));
    }

    /**
     * Starts the server once on the property/default port unless something already listens there (a copy of
     * this class in another Robolectric class loader may have started it). Its threads are daemons.
     */
    public static synchronized void ensureStarted() {
        final int port = port();
        if (server != null || listening(port)) {
            return;
        }
        final Exception[] err = new Exception[1];
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    start(port);
                } catch (Exception e) {
                    err[0] = e;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (err[0] != null && !listening(port)) {
            throw new IllegalStateException("stub server did not start on " + port, err[0]);
        }
    }

    static boolean listening(int port) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    static void start(int port) throws Exception {
        dir = findDir();
        placeholder = Files.readAllBytes(new File(dir, "placeholder.png").toPath());
        load();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        }));
        s.start();
        server = s;
        shared().put("kzxt.server.reset", new Runnable() {
            public void run() {
                load();
            }
        });
    }

    static File findDir() {
        String p = System.getProperty("kzxt.server.dir");
        if (p != null) {
            return new File(p);
        }
        File f = new File("stubs/server");
        if (new File(f, "seed.json").exists()) {
            return f;
        }
        try {
            File c = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (int i = 0; i < 4 && c != null; i++, c = c.getParentFile()) {
                if (new File(c, "stubs/server/seed.json").exists()) {
                    return new File(c, "stubs/server");
                }
            }
        } catch (Exception ignored) {
        }
        return f;
    }

    /** (Re)loads seed.json and drops all sessions and uploads. */
    static void load() {
        synchronized (LOCK) {
            try {
                db = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), UTF8)).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("cannot read seed.json in " + dir, e);
            }
            t0 = System.currentTimeMillis() / 1000;
            sessions.clear();
            replaced.clear();
            uploads.clear();
            map("kzxt.server.captcha").clear();
            map("kzxt.server.sms").clear();
            map("kzxt.server.paid").clear();
        }
    }

    // ---- state shared with test code in any class loader (java.util types only) ----

    static Properties shared() {
        return System.getProperties();
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> map(String name) {
        synchronized (shared()) {
            Object m = shared().get(name);
            if (!(m instanceof Map)) {
                m = new ConcurrentHashMap<String, String>();
                shared().put(name, m);
            }
            return (Map<String, String>) m;
        }
    }

    /** Test use: puts the data back to the seed and logs everybody out. */
    public static void reset() {
        Object r = shared().get("kzxt.server.reset");
        if (r instanceof Runnable) {
            ((Runnable) r).run();
        }
    }

    /** Test use: the text of the picture code last served to this device. */
    public static String captchaFor(String deviceId) {
        return map("kzxt.server.captcha").get(deviceId);
    }

    /** Test use: the SMS code last sent to this mobile number (also printed to stdout). */
    public static String smsCodeFor(String mobile) {
        return map("kzxt.server.sms").get(mobile);
    }

    /** Test use only: the stand-in never takes a payment; this marks an order paid. */
    public static void markOrderPaid(String orderId) {
        map("kzxt.server.paid").put(orderId, "1");
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            byte[] body;
            String type = "text/plain; charset=utf-8";
            String path = r.path;
            if (path.startsWith("/Mobile/Index/") && API.containsKey(r.name)) {
                JsonObject reply;
                synchronized (LOCK) {
                    try {
                        reply = API.get(r.name).call(r);
                    } catch (Fail f) {
                        reply = fail(f.code, f.getMessage());
                        for (Map.Entry<String, JsonElement> e : r.failExtra.entrySet()) {
                            reply.add(e.getKey(), e.getValue());
                        }
                    }
                }
                body = encode(GSON.toJson(reply)).getBytes(UTF8);
            } else if (path.equals("/Mobile/Index/captchaAction")) {
                body = StartApi.captcha(r);
                type = "image/png";
            } else if (uploads.containsKey(path) || isPicture(path)) {
                body = uploads.containsKey(path) ? uploads.get(path) : placeholder;
                type = path.endsWith(".png") || !uploads.containsKey(path) ? "image/png" : "image/jpeg";
            } else {
                String html;
                synchronized (LOCK) {
                    html = StartApi.page(r);
                }
                if (html != null) {
                    body = html.getBytes(UTF8);
                    type = "text/html; charset=utf-8";
                } else if (path.matches(".*\\.(mp4|m3u8|mp3|flv|pdf|zip)$")) {
                    body = ("stand-in media " + path + "\n").getBytes(UTF8);
                    type = "application/octet-stream";
                } else {
                    send(ex, 404, "text/plain", ("no such path " + path).getBytes(UTF8));
                    return;
                }
            }
            send(ex, 200, type, body);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
            } catch (Exception ignored) {
            }
        }
    }

    static boolean isPicture(String path) {
        return path.matches("(?i).*\\.(png|jpe?g|gif|bmp|webp)$");
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** Base64(DES/ECB/PKCS5Padding(text)) as the app's Decrypt_Utils.decode expects. */
    public static String encode(String json) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF8), "DES"));
        return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(UTF8)));
    }

    /** One request: path, action name, GET query and POST form/multipart fields, uploaded files. */
    public static final class Req {
        final String path, name, base, method;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final JsonObject failExtra = new JsonObject();

        Req(HttpExchange ex) throws Exception {
            method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            path = fixBytes(raw);
            name = path.substring(path.lastIndexOf('/') + 1);
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] in = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (in.length > 0) {
                if (ct != null && ct.startsWith("multipart/")) {
                    parseMultipart(in, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
                } else {
                    parseForm(new String(in, LATIN1));
                }
            }
        }

        void parseForm(String q) {
            if (q == null) {
                return;
            }
            for (String kv : fixBytes(q).split("&")) {
                if (kv.isEmpty()) {
                    continue;
                }
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                p.put(dec(k), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        void parseMultipart(byte[] in, String boundary) {
            String all = new String(in, LATIN1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) {
                    continue;
                }
                String head = part.substring(0, h);
                String value = part.substring(h + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!m.find()) {
                    continue;
                }
                if (head.contains("filename=")) {
                    files.put(m.group(1), value.getBytes(LATIN1));
                } else {
                    p.put(m.group(1), new String(value.getBytes(LATIN1), UTF8));
                }
            }
        }

        /** The first non-empty of these parameters, else "". */
        public String get(String... keys) {
            for (String k : keys) {
                String v = p.get(k);
                if (v != null && !v.trim().isEmpty()) {
                    return v.trim();
                }
            }
            return "";
        }

        public int num(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Adds a field to the failure reply (for callers that read it before the code). */
        public Req onFail(String key, Object value) {
            failExtra.add(key, json(value));
            return this;
        }

        /** The logged-in user, or null for a guest (no token); a token that is given must be alive. */
        public JsonObject user() throws Fail {
            String tok = get("oauth_token");
            if (tok.isEmpty() || tok.equals("null")) {
                return null;
            }
            if (replaced.contains(tok)) {
                throw new Fail("2004", "您的账号已在其他设备登录，请重新登录");
            }
            String[] s = sessions.get(tok);
            String mid = get("mid");
            if (s == null || !s[1].equals(get("oauth_token_secret")) || (!mid.isEmpty() && !mid.equals(s[0]))) {
                throw new Fail("2001", "登录已失效，请重新登录");
            }
            return StubServer.user(s[0]);
        }

        /** The logged-in user; fails with 2001 for a guest. */
        public JsonObject need() throws Fail {
            JsonObject u = user();
            if (u == null) {
                throw new Fail("2001", "请先登录");
            }
            return u;
        }

        /** Absolute URL of a server path. */
        public String abs(String rel) {
            if (rel == null || rel.isEmpty() || rel.startsWith("http")) {
                return rel == null ? "" : rel;
            }
            return base + (rel.startsWith("/") ? "" : "/") + rel;
        }
    }

    /** Undoes a raw UTF-8 query read as ISO-8859-1 (values the app does not URL-encode). */
    static String fixBytes(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0x7f) {
                return s.charAt(i) > 0xff ? s : new String(s.getBytes(LATIN1), UTF8);
            }
        }
        return s;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    // ---- sessions ----

    /** Opens a session: a login from another device replaces the user's other tokens (2004 after that). */
    static String[] login(String uid, String deviceId) {
        for (Map.Entry<String, String[]> e : new HashMap<>(sessions).entrySet()) {
            if (e.getValue()[0].equals(uid)) {
                sessions.remove(e.getKey());
                if (!e.getValue()[2].equals(deviceId)) {
                    replaced.add(e.getKey());
                }
            }
        }
        String[] s = {uid, hex(16), deviceId};
        String tok = hex(16);
        sessions.put(tok, s);
        return new String[]{tok, s[1]};
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---- data helpers ----

    static JsonArray arr(String table) {
        if (!db.has(table)) {
            db.add(table, new JsonArray());
        }
        return db.getAsJsonArray(table);
    }

    static JsonArray arr(JsonObject o, String key) {
        if (o == null) {
            return new JsonArray();
        }
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    /** The row of a table whose key field equals the value (as text), or null. */
    static JsonObject find(String table, String key, String value) {
        for (JsonElement e : arr(table)) {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject user(String uid) {
        return find("users", "uid", uid);
    }

    static JsonObject course(String id) {
        return find("courses", "id", id);
    }

    static JsonObject must(JsonObject row, String what) throws Fail {
        if (row == null) {
            throw new Fail("1004", what + "不存在");
        }
        return row;
    }

    /** Next free numeric id of a table. */
    static int nextId(String table, String key) {
        int max = 0;
        for (JsonElement e : arr(table)) {
            max = Math.max(max, i(e.getAsJsonObject(), key));
        }
        return max + 1;
    }

    /** A field as text ("" when missing or null). */
    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean has(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static void remove(JsonArray a, String value) {
        for (int k = a.size() - 1; k >= 0; k--) {
            if (a.get(k).getAsString().equals(value)) {
                a.remove(k);
            }
        }
    }

    /** A seed time given as minutes from load time ("...Offset" field) in epoch seconds, as text. */
    static String time(JsonObject o, String offsetKey) {
        return String.valueOf(t0 + 60L * i(o, offsetKey));
    }

    static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** Builds an object from key, value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            o.add((String) kv[k], json(kv[k + 1]));
        }
        return o;
    }

    // ---- replies ----

    static JsonObject ok(Object data, Object... extra) {
        JsonObject r = o("code", "1000", "msg", "成功");
        if (data != null) {
            r.add("data", json(data));
        }
        for (int k = 0; k + 1 < extra.length; k += 2) {
            r.add((String) extra[k], json(extra[k + 1]));
        }
        return r;
    }

    static JsonObject fail(String code, String msg) {
        return o("code", code, "msg", msg);
    }

    /** One page (1-based; 0 counts as 1) of rows; returns {rows, totalPage}. */
    static Object[] page(JsonArray rows, Req r, String pageKey, String sizeKey) {
        int size = Math.max(1, r.num(sizeKey, 20));
        int page = Math.max(1, r.num(pageKey, 1));
        JsonArray out = new JsonArray();
        for (int k = (page - 1) * size; k < rows.size() && k < page * size; k++) {
            out.add(rows.get(k));
        }
        return new Object[]{out, Math.max(1, (rows.size() + size - 1) / size)};
    }

    // ---- PNG writing (picture codes) ----

    /** An 8-bit grey PNG of w x h pixels (row-major, one byte each). */
    static byte[] png(int w, int h, byte[] grey) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            raw.write(grey, y * w, w);
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 0, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(LATIN1);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    static Set<String> unmodifiable(Set<String> s) {
        return Collections.unmodifiableSet(s);
    }
}
