// The stub server standing in for the app's backend: HTTP, routing, the {"sec"} AES envelope, files.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/*
 * Listens on 127.0.0.1 only; port: argument of main, else system property stub.http.port, else 18080.
 * Seed data: system property stub.data, else stubs/server/data.json, else data.json (working directory).
 *
 * App calls:  POST /api/<path>, body {"sec": Base64(AES/ECB/PKCS5Padding(params json))}
 *             -> {"code","msg","data"}; POST /api/upload_files, multipart part photoImage.
 * Files:      GET /files/<name> (an upload, or a generated png/apk/html for seeded names);
 *             PUT|POST /oss/<bucket>/<key> stores the body, GET /oss/<bucket>/<key> serves it back.
 * Controls (what the guide's own app and the payment service would do; query string or JSON body, JSON reply):
 *   POST /stub/order/start?orderid=ID[&peoplecnt=N]               guide starts the trip (status 2)
 *   POST /stub/order/end?orderid=ID&duration=SEC[&extrapay=CENTS] guide ends it (status 3): hourly price of the
 *                                                                 order's tag x time + safety pay x people + extra;
 *                                                                 the user's best red packet and coupon attached
 *   POST /stub/order/cancel?orderid=ID                            guide cancels (status 0)
 *   POST /stub/charge/paid?orderid=ID                             the order's last charge is paid: order paid,
 *                                                                 its coupons used
 *   POST /stub/guide/move?phone=P[&latitude=LAT&longtitude=LON][&status=S]  moves a guide (11 online, 10 offline)
 *   POST /stub/message?title=T&content=C[&phone=P]                adds a message dated now (for everyone without phone)
 *   POST /stub/version?version=N[&forceupdate=0|1]                publishes client version N (seed: 1, the app's
 *                                                                 versionCode) with the download GET /files/tourist-N.apk
 *   POST /stub/guide/trips?phone=P&count=N                        the guide publishes N more trip demos; answers the total
 *   GET  /stub/request?path=/user/...                             the params the app last sent to that API path
 *   POST /stub/trips?placeid=P&count=N[&phone=U]                  tourists publish N more trips in place P (copies of
 *                                                                 the newest there, dated like it); answers the total
 *   GET  /stub/sms?phone=P                                        last SMS code sent to P
 *   GET  /stub/order?orderid=ID                                   the order as stored, with its charges
 *   POST /stub/im/drop?count=N                                    the IM side ignores the next N PUBLISH frames
 *   POST /stub/fail?path=/user/...&count=N                        the next N calls of that API path answer HTTP 500
 *
 * IM side (ImServer): TCP on 127.0.0.1, port stub.im.port, else 18081; image/voice upload POST /im/upload,
 * the stored files GET /im/file/<name>.
 */
public class StubServer {

    /** The same 16-byte key as the app's crypt.helper.AESHelper. */
    public static final String AES_KEY = "TvTourAesKey2016";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StubServer sInstance;

    private final HttpServer mHttp;
    private final ExecutorService mPool;
    final ImServer im;
    final Store store;
    // API path -> how many more calls answer HTTP 500 (POST /stub/fail)
    private final Map<String, Integer> failNext = new java.util.concurrent.ConcurrentHashMap<>();
    final int port;

    private StubServer(int port, File data, boolean daemon) throws IOException {
        this.port = port;
        this.store = new Store(data, "http://127.0.0.1:" + port);
        this.im = new ImServer(Integer.getInteger("stub.im.port", 18081), port);
        try {
            mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (IOException e) {
            im.stop();
            throw e;
        }
        final boolean d = daemon;
        mPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(d);
            return t;
        });
        mHttp.setExecutor(mPool);
        mHttp.createContext("/", this::handle);
        if (daemon) {
            // The JDK's dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(mHttp::start, "stub-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            mHttp.start();
        }
        log("stub server on http://127.0.0.1:" + port + " data " + data.getPath());
    }

    /**
     * Starts the server once per JVM (daemon threads) on stub.http.port, default 18080. Returns null when
     * the port is already served (by this server loaded through another class loader, or another process);
     * lastSmsCode and control then reach that one over HTTP.
     */
    public static synchronized StubServer startOnce() {
        if (sInstance != null) return sInstance;
        int port = Integer.getInteger("stub.http.port", 18080);
        try {
            sInstance = new StubServer(port, dataFile(), true);
        } catch (BindException e) {
            // Another class loader of this JVM (or another process) already serves the port: the
            // static helpers below then go to it over HTTP.
            log("port " + port + " already served; helpers go over HTTP");
            return null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sInstance;
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        mHttp.stop(0);
        im.stop();
        mPool.shutdownNow();
        synchronized (StubServer.class) {
            if (sInstance == this) sInstance = null;
        }
    }

    /** The last SMS code the server generated for this phone, or null. */
    public static String lastSmsCode(String phone) {
        StubServer s = local();
        if (s != null) return s.store.lastSms(phone);
        JsonObject o = JsonParser.parseString(control("/stub/sms?phone=" + phone)).getAsJsonObject();
        return o.has("smscode") && !o.get("smscode").isJsonNull() ? o.get("smscode").getAsString() : null;
    }

    /** Runs a /stub/... control (path with query string) and returns its JSON reply. */
    public static String control(String pathAndQuery) {
        StubServer s = local();
        if (s != null) {
            int q = pathAndQuery.indexOf('?');
            String path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
            Map<String, String> args = parseQuery(q < 0 ? null : pathAndQuery.substring(q + 1));
            return GSON.toJson(s.runControl(path, args));
        }
        try {
            int port = Integer.getInteger("stub.http.port", 18080);
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
            c.setRequestMethod("POST");   // every control answers any method
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The IM side ignores the next n PUBLISH frames completely (no ack, no delivery). */
    public static void dropNextPublishAcks(int n) {
        control("/stub/im/drop?count=" + n);
    }

    private static synchronized StubServer local() {
        return sInstance;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.http.port", 18080);
        StubServer s = new StubServer(port, dataFile(), false);
        synchronized (StubServer.class) {
            sInstance = s;
        }
        new CountDownLatch(1).await();
    }

    static File dataFile() {
        String p = System.getProperty("stub.data");
        if (p != null) return new File(p);
        File f = new File("stubs/server/data.json");
        return f.exists() ? f : new File("data.json");
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/api/upload_files")) {
                upload(ex);
            } else if (path.startsWith("/api/")) {
                api(ex, path.substring(4));
            } else if (path.startsWith("/files/") && (method.equals("GET") || method.equals("HEAD"))) {
                serveFile(ex, path.substring(7));
            } else if (path.equals("/im/upload")) {
                im.upload(ex);
            } else if (path.startsWith("/im/file/") && (method.equals("GET") || method.equals("HEAD"))) {
                String name = path.substring(9);
                byte[] data = im.file(name);
                if (data == null) {
                    send(ex, 404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, Uploads.contentType(name, data), data);
                }
            } else if (path.startsWith("/oss/")) {
                oss(ex, path.substring(5), method);
            } else if (path.startsWith("/stub/")) {
                Map<String, String> args = parseQuery(ex.getRequestURI().getRawQuery());
                byte[] body = readAll(ex.getRequestBody());
                if (body.length > 0) {
                    String s = new String(body, StandardCharsets.UTF_8).trim();
                    if (s.startsWith("{")) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(s).getAsJsonObject().entrySet()) {
                            args.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                        }
                    } else {
                        args.putAll(parseQuery(s));
                    }
                }
                log(method + " " + path + " " + args);
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(runControl(path, args)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Integer failing = failNext.get(path);
        if (failing != null && failing > 0) {
            failNext.put(path, failing - 1);
            log("POST /api" + path + " -> 500 (stub/fail)");
            send(ex, 500, "text/plain", "backend down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject params = null;
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            JsonObject outer = JsonParser.parseString(body).getAsJsonObject();
            if (!outer.has("sec") || outer.get("sec").isJsonNull()) throw new Store.ApiError(-1, "缺少sec参数");
            params = JsonParser.parseString(aesDecode(outer.get("sec").getAsString())).getAsJsonObject();
        } catch (Store.ApiError e) {
            reply.put("code", e.code);
            reply.put("msg", e.getMessage());
        } catch (Exception e) {
            reply.put("code", -1);
            reply.put("msg", "请求解密失败: " + e);
        }
        log("POST /api" + path + " <- " + (params != null ? params : body));
        if (params != null) {
            try {
                Object data = store.api(path, params);
                reply.put("code", 0);
                reply.put("msg", "ok");
                reply.put("data", data);
            } catch (Store.ApiError e) {
                reply.put("code", e.code);
                reply.put("msg", e.getMessage());
            }
        }
        String json = GSON.toJson(reply);
        log("   -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        Map<String, Object> reply = new LinkedHashMap<>();
        List<Object> pics = new java.util.ArrayList<>();
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            for (Uploads.Part p : Uploads.multipart(body, type)) {
                if (p.filename == null) continue;
                String url = store.saveUpload(p.filename, p.data);
                log("POST /api/upload_files part " + p.name + " " + p.filename + " (" + p.data.length + " bytes) -> " + url);
                Map<String, Object> pic = new LinkedHashMap<>();
                pic.put("url", url);
                pics.add(pic);
            }
        }
        if (pics.isEmpty()) {
            reply.put("code", -1);
            reply.put("msg", "没有收到文件");
        } else {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("piclist", pics);
            reply.put("code", 0);
            reply.put("msg", "ok");
            reply.put("data", data);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data = store.file(name);
        if (data == null) {
            send(ex, 404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, Uploads.contentType(name, data), data);
        }
    }

    private void oss(HttpExchange ex, String key, String method) throws IOException {
        if (method.equals("PUT") || method.equals("POST")) {
            byte[] body = readAll(ex.getRequestBody());
            store.putOss(key, body);
            log(method + " /oss/" + key + " (" + body.length + " bytes)");
            ex.getResponseHeaders().set("ETag", "\"" + Uploads.md5Hex(body) + "\"");
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("url", store.base + "/oss/" + key);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } else {
            byte[] data = store.getOss(key);
            if (data == null) {
                send(ex, 404, "text/plain", ("no such object: " + key).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, Uploads.contentType(key, data), data);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Object runControl(String path, Map<String, String> args) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (path.equals("/stub/im/drop")) {
            im.dropNextPublishAcks(Integer.parseInt(args.getOrDefault("count", "1")));
            reply.put("code", 0);
            return reply;
        }
        if (path.equals("/stub/fail")) {
            failNext.put(args.getOrDefault("path", ""), Integer.parseInt(args.getOrDefault("count", "1")));
            reply.put("code", 0);
            return reply;
        }
        try {
            Object data = store.control(path, args);
            reply.put("code", 0);
            if (data instanceof Map) {
                reply.putAll((Map<String, Object>) data);
            } else if (data != null) {
                reply.put("data", data);
            }
        } catch (Store.ApiError e) {
            reply.put("code", e.code);
            reply.put("msg", e.getMessage());
        }
        return reply;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    static String aesDecode(String sec) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(sec)), StandardCharsets.UTF_8).trim();
    }

    static String aesEncode(String json) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
        return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
                m.put(k, v);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) return out.toByteArray();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void log(String s) {
        System.out.println("[stub] " + s);
    }
}
