package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's web server: serves /Mobile/Index/&lt;name&gt;Action (replies DES/ECB/PKCS5 + Base64 with
 * key "w2y0z1cx"), the pictures and the HTML pages it names. Data comes from seed.json beside this folder and
 * changes with the calls. Handlers live in one class per area (StartApi, UserApi, HomeApi, CourseApi,
 * CatalogueApi, TeacherApi, OrderApi); this class holds HTTP, parameters, coding, data and reply helpers.
 * HTTP/1.1 is served on a plain socket because the app sends some query values (Chinese names) as raw UTF-8
 * bytes, which the JDK's com.sun.net.httpserver refuses with 400.
 * Run: java -cp target/test-classes:gson-2.10.1.jar stub.server.StubServer [port]
 */
public final class StubServer {
    static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Object LOCK = new Object();
    static final SecureRandom RND = new SecureRandom();
    static final Map<String, Api> API = new HashMap<>();
    /** The data (seed.json, changed by the calls); guarded by LOCK, like the fields below. */
    static JsonObject db;
    /** Load time of the seed in epoch seconds; seed times are minute offsets ("...Offset") from it. */
    static long t0;
    /** oauth_token -> {uid, secret, deviceId}; tokens replaced by a login on another device answer 2004. */
    static final Map<String, String[]> sessions = new HashMap<>();
    static final Set<String> replaced = new HashSet<>();
    /** Files uploaded by the app (path -> bytes), served back. */
    static final Map<String, byte[]> uploads = new HashMap<>();
    static byte[] placeholder;
    static File dir;
    private static ServerSocket server;

    /** One handler: returns the whole reply envelope. */
    public interface Api {
        JsonObject call(Req r) throws Exception;
    }

    /** Ends a handler with a failure reply (code, msg). */
    @SuppressWarnings("serial")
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
        start(port, false);
        System.out.println("stub server on http://127.0.0.1:" + port + "/Mobile/Index/ (data " + new File(dir, "seed.json") + ")");
    }

    static int port() {
        return Integer.parseInt(System.getProperty("kzxt.server.port", "8999"));
    }

    /**
     * Starts the server once on the property/default port unless something already listens there (a copy of this
     * class in another Robolectric class loader may have started it). Its threads are daemons.
     */
    public static synchronized void ensureStarted() {
        int port = port();
        if (server == null && !listening(port)) {
            try {
                start(port, true);
            } catch (Exception e) {
                if (!listening(port)) {
                    throw new IllegalStateException("stub server did not start on " + port, e);
                }
            }
        }
    }

    static boolean listening(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static void start(int port, boolean daemon) throws Exception {
        dir = findDir();
        placeholder = Files.readAllBytes(new File(dir, "placeholder.png").toPath());
        load();
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress("127.0.0.1", port), 50);
        server = ss;
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket s = ss.accept();
                    pool.execute(() -> serve(s));
                }
            } catch (Exception ignored) {
                // closed
            }
        }, "stub-server-accept");
        acceptor.setDaemon(daemon);
        acceptor.start();
        System.getProperties().put("kzxt.server.reset", (Runnable) StubServer::load);
    }

    /** stubs/server: property kzxt.server.dir, else above the class folder, else under the working directory. */
    static File findDir() throws Exception {
        if (System.getProperty("kzxt.server.dir") != null) {
            return new File(System.getProperty("kzxt.server.dir"));
        }
        java.security.CodeSource src = StubServer.class.getProtectionDomain().getCodeSource();
        File c = src == null || src.getLocation() == null ? null : new File(src.getLocation().toURI());
        for (int i = 0; i < 4 && c != null; i++, c = c.getParentFile()) {
            if (new File(c, "stubs/server/seed.json").exists()) {
                return new File(c, "stubs/server");
            }
        }
        return new File("stubs/server");
    }

    /** (Re)loads seed.json and drops all sessions, uploads and codes. */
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
            for (String m : new String[]{"captcha", "sms", "paid", "paging"}) {
                map(m).clear();
            }
        }
    }

    // ---- state shared with test code in any class loader (java.util types in the system properties) ----

    @SuppressWarnings("unchecked")
    static Map<String, String> map(String name) {
        synchronized (System.getProperties()) {
            Object m = System.getProperties().get("kzxt.server." + name);
            if (!(m instanceof Map)) {
                System.getProperties().put("kzxt.server." + name, m = new ConcurrentHashMap<String, String>());
            }
            return (Map<String, String>) m;
        }
    }

    /** Test use: puts the data back to the seed and logs everybody out. */
    public static void reset() {
        Object r = System.getProperties().get("kzxt.server.reset");
        if (r instanceof Runnable) {
            ((Runnable) r).run();
        }
    }

    /** Test use: the text of the picture code last served to this device. */
    public static String captchaFor(String deviceId) {
        return map("captcha").get(deviceId);
    }

    /** Test use: pages of lists hold at most n rows from now until the next reset. */
    public static void pageSize(int n) {
        map("paging").put("size", String.valueOf(n));
    }

    /** Test use: the SMS code last sent to this number (also printed to stdout). */
    public static String smsCodeFor(String mobile) {
        return map("sms").get(mobile);
    }

    // ---- HTTP ----

    /** One connection: requests one after another (keep-alive) until the client closes. */
    static void serve(Socket sock) {
        try (Socket s = sock) {
            s.setSoTimeout(60000);
            DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(s.getInputStream()));
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                String[] rl = line.split(" ");
                Map<String, String> h = new HashMap<>();
                for (String l; !(l = readLine(in)).isEmpty(); ) {
                    int c = l.indexOf(':');
                    if (c > 0) {
                        h.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
                    }
                }
                if ("100-continue".equalsIgnoreCase(h.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(LATIN1));
                    out.flush();
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
                    for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                        body.write(read(in, n));
                    }
                    while (!readLine(in).isEmpty()) {
                        // trailer lines
                    }
                } else if (h.containsKey("content-length")) {
                    body.write(read(in, Integer.parseInt(h.get("content-length"))));
                }
                Object[] rep = handle(new Req(rl.length > 1 ? rl[1] : "/", h, body.toByteArray(), s.getLocalPort()));
                byte[] b = (byte[]) rep[2];
                boolean close = "close".equalsIgnoreCase(h.get("connection")) || line.endsWith("HTTP/1.0");
                out.write(("HTTP/1.1 " + rep[0] + " " + (rep[0].equals(200) ? "OK" : "Error") + "\r\nContent-Type: " + rep[1]
                        + "\r\nContent-Length: " + b.length + (close ? "\r\nConnection: close" : "") + "\r\n\r\n").getBytes(LATIN1));
                out.write(b);
                out.flush();
                if (close) {
                    break;
                }
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    /** A header line as ISO-8859-1 text without CR LF ("" at the end of the stream). */
    static String readLine(DataInputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return new String(b.toByteArray(), LATIN1);
    }

    static byte[] read(DataInputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    /** The reply to one request: {status, content type, body}. */
    static Object[] handle(Req r) {
        try {
            if (r.path.startsWith("/Mobile/Index/") && API.containsKey(r.name)) {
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
                return new Object[]{200, "text/plain; charset=utf-8", encode(GSON.toJson(reply)).getBytes(UTF8)};
            }
            if (r.path.equals("/Mobile/Index/captchaAction")) {
                return new Object[]{200, "image/png", StartApi.captcha(r)};
            }
            synchronized (LOCK) {
                if (uploads.containsKey(r.path)) {
                    return new Object[]{200, "image/jpeg", uploads.get(r.path)};
                }
                if (r.path.matches("(?i).*\\.(png|jpe?g|gif|bmp|webp)$")) {
                    return new Object[]{200, "image/png", placeholder};
                }
                String html = StartApi.page(r);
                if (html != null) {
                    return new Object[]{200, "text/html; charset=utf-8", html.getBytes(UTF8)};
                }
            }
            if (r.path.matches(".*\\.(mp4|m3u8|mp3|flv|pdf|zip)$")) {
                return new Object[]{200, "application/octet-stream", ("stand-in media " + r.path + "\n").getBytes(UTF8)};
            }
            return new Object[]{404, "text/plain; charset=utf-8", ("no such path " + r.path).getBytes(UTF8)};
        } catch (Exception e) {
            e.printStackTrace();
            return new Object[]{500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8)};
        }
    }

    /** Base64(DES/ECB/PKCS5Padding(text)) as the app's Decrypt_Utils.decode reads it. */
    public static String encode(String json) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("w2y0z1cx".getBytes(UTF8), "DES"));
        return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(UTF8)));
    }

    /** One request: path, action name, GET query and POST form/multipart fields, uploaded files. */
    public static final class Req {
        final String path, name, base;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final JsonObject failExtra = new JsonObject();

        Req(String target, Map<String, String> h, byte[] in, int port) {
            int q = target.indexOf('?');
            path = dec(fixBytes(q < 0 ? target : target.substring(0, q)));
            name = path.substring(path.lastIndexOf('/') + 1);
            base = "http://" + (h.containsKey("host") ? h.get("host") : "127.0.0.1:" + port);
            form(q < 0 ? "" : target.substring(q + 1));
            String ct = h.get("content-type");
            if (ct != null && ct.startsWith("multipart/")) {
                String all = new String(in, LATIN1);
                String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
                for (String part : all.split("--" + Pattern.quote(boundary))) {
                    int e = part.indexOf("\r\n\r\n");
                    Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(e < 0 ? "" : part.substring(0, e));
                    if (m.find()) {
                        byte[] v = part.substring(e + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(LATIN1);
                        if (part.substring(0, e).contains("filename=")) {
                            files.put(m.group(1), v);
                        } else {
                            p.put(m.group(1), new String(v, UTF8));
                        }
                    }
                }
            } else {
                form(new String(in, LATIN1));
            }
        }

        void form(String q) {
            for (String kv : fixBytes(q).split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) {
                    p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            }
        }

        /** The first non-empty of these parameters, else "". */
        public String get(String... keys) {
            for (String k : keys) {
                if (p.get(k) != null && !p.get(k).trim().isEmpty()) {
                    return p.get(k).trim();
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

        /** Adds a field to a failure reply (for callers that read it before the code). */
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
            if (s == null || !s[1].equals(get("oauth_token_secret")) || !(get("mid").isEmpty() || get("mid").equals(s[0]))) {
                throw new Fail("2001", "登录已失效，请重新登录");
            }
            return StubServer.user(s[0]);
        }

        /** The logged-in user; 2001 for a guest. */
        public JsonObject need() throws Fail {
            JsonObject u = user();
            if (u == null) {
                throw new Fail("2001", "请先登录");
            }
            return u;
        }

        /** Absolute URL of a server path. */
        public String abs(String rel) {
            return rel.isEmpty() || rel.startsWith("http") ? rel : base + (rel.startsWith("/") ? "" : "/") + rel;
        }
    }

    /** Undoes raw UTF-8 bytes read as ISO-8859-1 (values the app does not URL-encode). */
    static String fixBytes(String s) {
        return s.matches("(?s).*[\\x80-\\xff].*") ? new String(s.getBytes(LATIN1), UTF8) : s;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Opens a session; a login from another device replaces the user's other tokens. */
    static String[] login(String uid, String deviceId) {
        sessions.entrySet().removeIf(e -> {
            if (e.getValue()[0].equals(uid) && !e.getValue()[2].equals(deviceId)) {
                replaced.add(e.getKey());
            }
            return e.getValue()[0].equals(uid);
        });
        String tok = hex(16), secret = hex(16);
        sessions.put(tok, new String[]{uid, secret, deviceId});
        return new String[]{tok, secret};
    }

    static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RND.nextInt(256)));
        }
        return sb.toString();
    }

    // ---- data helpers ----

    static JsonArray arr(String table) {
        return db.getAsJsonArray(table);
    }

    /** An array field of a row (a new empty one, not attached, when missing). */
    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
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

    static int nextId(String table, String key) {
        int max = 0;
        for (JsonElement e : arr(table)) {
            max = Math.max(max, i(e.getAsJsonObject(), key));
        }
        return max + 1;
    }

    /** A field as text ("" when missing or null). */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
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

    /** A seed time ("...Offset" field, minutes from load time) in epoch seconds, as text. */
    static String time(JsonObject o, String offsetKey) {
        return String.valueOf(t0 + 60L * i(o, offsetKey));
    }

    static JsonElement json(Object v) {
        return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v));
    }

    /** An object of key, value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            o.add((String) kv[k], json(kv[k + 1]));
        }
        return o;
    }

    // ---- replies ----

    /** {code "1000", msg, data} plus extra key, value pairs (a "msg" pair replaces the default). */
    static JsonObject ok(Object data, Object... extra) {
        JsonObject r = o("code", "1000", "msg", "成功");
        for (Map.Entry<String, JsonElement> e : o(extra).entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        if (data != null) {
            r.add("data", json(data));
        }
        return r;
    }

    static JsonObject fail(String code, String msg) {
        return o("code", code, "msg", msg);
    }

    /** One page (page 1-based, 0 counts as 1; size from sizeKey, default 20, at most pageSize): {rows, totalPage}. */
    static Object[] page(JsonArray rows, Req r, String pageKey, String sizeKey) {
        int cap = Integer.parseInt(map("paging").getOrDefault("size", "" + Integer.MAX_VALUE));
        int size = Math.max(1, Math.min(r.num(sizeKey, 20), cap)), page = Math.max(1, r.num(pageKey, 1));
        JsonArray out = new JsonArray();
        for (int k = (page - 1) * size; k < rows.size() && k < page * size; k++) {
            out.add(rows.get(k));
        }
        return new Object[]{out, Math.max(1, (rows.size() + size - 1) / size)};
    }

    /** An 8-bit grey PNG of w x h pixels (row-major, one byte each). */
    static byte[] png(int w, int h, byte[] grey) throws Exception {
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            for (int y = 0; y < h; y++) {
                d.write(0);
                d.write(grey, y * w, w);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 0, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(LATIN1));
        crc.update(data);
        d.writeInt(data.length);
        d.write(type.getBytes(LATIN1));
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
