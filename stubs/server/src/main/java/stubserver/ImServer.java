// The stub server's IM side: the chat server the app keeps a TCP connection to, and the image/voice
// upload the chat module sends over HTTP.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/*
 * TCP on 127.0.0.1, port: system property stub.im.port, else 18081. Frames as the app's MqttWireMessage
 * header comment gives them: byte 0 = (type << 4) | flags, MQTT remaining length (7 bits a byte, high bit =
 * more), body; big-endian numbers; str = u16 length + UTF-8.
 *   CONNECT  1  msgId:i64 appId:i32 appKey:str userId:str   -> CONNACK 2  returnCode:i8 (0) serverTime:i64,
 *                                                               then every publish held for userId
 *   PUBLISH  3  (flag 8 = re-sent) msgId:i64 appId:i32 type:u8 topic:str from:str to:str msgType:i32
 *               contentType:i32 time:i64 content:str
 *            -> PUBACK 4 (flag 1) ackType:u8 msgId:i64 appId:i32 userId(=topic):str returnCode:i8 (0)
 *               msgAckid:i64 (server id) msgTime:i64 (server ms); a msgId already seen from that sender
 *               is acked again with the same msgAckid and not delivered twice. The publish goes to the
 *               open connection of `to` (time set to msgTime, flag cleared), or waits until `to` connects.
 *   PUBACK   4  from the client (its ack of a pushed publish): logged.
 *   PINGREQ 12  -> PINGRESP 13.
 * A client that has switched to its HTTP form sends "POST /mqtt ..." chunks (Content-Length counts a
 * trailing CRLF); their bodies are read as the same frame stream. Replies are always plain frames.
 * No idle timeout. dropNextPublishAcks(n): the next n PUBLISH frames are ignored (no ack, no delivery).
 *
 * Upload (the chat module's PicUploader), POST /im/upload, JSON replies:
 *   meta      form fields session {"uid","appid","picMD5","businessID":"imp"|"imaa","ts"}, type=meta,
 *             info {"meta":[{"picMD5","picIndex","isRetain","picID"[,"len"]}],"extra":E}, mid
 *             -> {"ret":10006,"receivedFragments":{"<md5>":[indices already stored]}} (a new upload: [])
 *   fragment  multipart: content (the bytes), info {"picMD5","fragmentMD5","picByteLength","fragmentLength",
 *             "fragmentIndex"}, session, type=fragment
 *             -> {"ret":10000,"index","picMD5"}; a length or md5 mismatch -> {"ret":10001,"index","picMD5"};
 *             the fragment that completes every picture of the meta -> {"ret":10012,"extra":Base64(PUBACK)}
 *             with msgId = mid, appId, userId = the receiver, msgAckid, msgTime.
 *   E is the JSON {"to_user":"<receiver's id>"[,"msg_type":N]}. The finished file is stored as
 *   <md5>.jpg ("imp") or <md5>.amr ("imaa"), served by GET /im/file/<name>, and pushed to the receiver
 *   as a PUBLISH from uid: msgId = mid, contentType 1 with content
 *   {"small":{"url":name},"raw":{"url":name},"big":{"url":name}} (the app puts im.download.url in front),
 *   or contentType 2 with {"a":{"len":<meta len>,"url":"http://127.0.0.1:<http port>/im/file/<name>?uuid=<name>"}}.
 */
final class ImServer {

    static final int CONNECT = 1, CONNACK = 2, PUBLISH = 3, PUBACK = 4, PINGREQ = 12, PINGRESP = 13;

    private final ServerSocket mServer;
    private final int mHttpPort;
    private final AtomicLong mServerIds = new AtomicLong(1000);
    private final AtomicInteger mDrop = new AtomicInteger();
    /** userId -> its open connection (the latest one). */
    private final Map<String, Conn> mOnline = new HashMap<>();
    /** userId -> publishes waiting for that user to connect. */
    private final Map<String, List<Publish>> mHeld = new HashMap<>();
    /** sender + ":" + msgId -> the msgAckid given to it. */
    private final Map<String, Long> mSeen = new HashMap<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    /** uid + ":" + md5 -> picture being uploaded. */
    private final Map<String, Pic> mPics = new HashMap<>();
    private volatile boolean mStopped;

    ImServer(int port, int httpPort) throws IOException {
        mHttpPort = httpPort;
        mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "stub-im-accept");
        t.setDaemon(true);
        t.start();
        StubServer.log("stub IM server on 127.0.0.1:" + port);
    }

    void stop() {
        mStopped = true;
        try {
            mServer.close();
        } catch (IOException ignored) {
        }
        List<Conn> open;
        synchronized (this) {
            open = new ArrayList<>(mOnline.values());
        }
        for (Conn c : open) c.close();
    }

    void dropNextPublishAcks(int n) {
        mDrop.set(Math.max(0, n));
        StubServer.log("IM: the next " + n + " PUBLISH frames are dropped");
    }

    byte[] file(String name) {
        return mFiles.get(name);
    }

    // ------------------------------------------------------------------ TCP

    private void acceptLoop() {
        while (!mStopped) {
            try {
                Socket s = mServer.accept();
                s.setTcpNoDelay(true);
                Conn c = new Conn(s);
                Thread t = new Thread(c::run, "stub-im-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!mStopped) StubServer.log("IM accept failed: " + e);
            }
        }
    }

    static final class Publish {
        long msgId;
        int appId;
        int type;
        String topic, from, to;
        int msgType, contentType;
        long time;
        String content;

        static Publish decode(byte[] body) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            Publish p = new Publish();
            p.msgId = in.readLong();
            p.appId = in.readInt();
            p.type = in.readUnsignedByte();
            p.topic = readStr(in);
            p.from = readStr(in);
            p.to = readStr(in);
            p.msgType = in.readInt();
            p.contentType = in.readInt();
            p.time = in.readLong();
            p.content = readStr(in);
            return p;
        }

        byte[] frame() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeLong(msgId);
            out.writeInt(appId);
            out.writeByte(type);
            writeStr(out, topic);
            writeStr(out, from);
            writeStr(out, to);
            out.writeInt(msgType);
            out.writeInt(contentType);
            out.writeLong(time);
            writeStr(out, content);
            return ImServer.frame(PUBLISH, 0, b.toByteArray());
        }

        @Override
        public String toString() {
            return "publish msgId=" + msgId + " " + from + " -> " + to + " contentType=" + contentType + " content=" + content;
        }
    }

    static byte[] pubAck(int ackType, long msgId, int appId, String userId, long msgAckid, long msgTime) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeByte(ackType);
        out.writeLong(msgId);
        out.writeInt(appId);
        writeStr(out, userId);
        out.writeByte(0);
        out.writeLong(msgAckid);
        out.writeLong(msgTime);
        // flag 1, so the frame starts with 0x41 and never with "HT"
        return frame(PUBACK, 1, b.toByteArray());
    }

    static byte[] frame(int type, int flags, byte[] body) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write((type << 4) | (flags & 0x0F));
        int n = body.length;
        do {
            int digit = n % 128;
            n /= 128;
            b.write(n > 0 ? digit | 0x80 : digit);
        } while (n > 0);
        b.write(body, 0, body.length);
        return b.toByteArray();
    }

    static String readStr(DataInputStream in) throws IOException {
        byte[] s = new byte[in.readUnsignedShort()];
        in.readFully(s);
        return new String(s, StandardCharsets.UTF_8);
    }

    static void writeStr(DataOutputStream out, String s) throws IOException {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        out.writeShort(b.length);
        out.write(b);
    }

    /** Publishes a message: delivered to the receiver's open connection, else held for it. */
    private void deliver(Publish p) {
        Conn c;
        synchronized (this) {
            c = mOnline.get(p.to);
            if (c == null) {
                mHeld.computeIfAbsent(p.to, k -> new ArrayList<>()).add(p);
                StubServer.log("IM: held for " + p.to + ": " + p);
                return;
            }
        }
        try {
            c.send(p.frame());
            StubServer.log("IM: delivered to " + p.to + ": " + p);
        } catch (IOException e) {
            synchronized (this) {
                mHeld.computeIfAbsent(p.to, k -> new ArrayList<>()).add(p);
            }
            StubServer.log("IM: delivery to " + p.to + " failed, held: " + e);
        }
    }

    /** One client connection, read on its own thread. */
    private final class Conn {
        final Socket socket;
        final OutputStream out;
        final InputStream in;
        String userId;
        /** Bytes left in the current HTTP body (its trailing CRLF not counted); -1 before any HTTP chunk. */
        int chunkLeft = -1;

        Conn(Socket s) throws IOException {
            socket = s;
            in = new BufferedInputStream(s.getInputStream());
            out = new BufferedOutputStream(s.getOutputStream());
        }

        synchronized void send(byte[] frame) throws IOException {
            out.write(frame);
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void run() {
            try {
                while (true) {
                    int first = readFirstByte();
                    int remaining = 0, multiplier = 1, digit, count = 0;
                    do {
                        if (++count > 4) throw new IOException("bad remaining length");
                        digit = readByte();
                        remaining += (digit & 0x7F) * multiplier;
                        multiplier *= 128;
                    } while ((digit & 0x80) != 0);
                    byte[] body = new byte[remaining];
                    for (int i = 0; i < remaining; i++) body[i] = (byte) readByte();
                    if (!handle(first >> 4, first & 0x0F, body)) break;
                }
            } catch (EOFException e) {
                // the client closed
            } catch (IOException e) {
                if (!mStopped) StubServer.log("IM connection " + userId + " closed: " + e);
            } finally {
                close();
                synchronized (ImServer.this) {
                    if (userId != null && mOnline.get(userId) == this) mOnline.remove(userId);
                }
            }
        }

        /** The first byte of a frame; a "POST" there starts the client's HTTP form. */
        int readFirstByte() throws IOException {
            if (chunkLeft < 0) {
                int b = in.read();
                if (b < 0) throw new EOFException();
                if (b != 'P') return b;
                // Only this 'P' is looked at. The rest of the request line, method and path
                // included, is read as a header line without a Content-Length and skipped.
                chunkLeft = readHttpHead();
            }
            return readByte();
        }

        int readByte() throws IOException {
            if (chunkLeft == 0) {
                // the CRLF after a body, then the next chunk's head
                if (in.read() < 0 || in.read() < 0) throw new EOFException();
                int p = in.read();
                if (p < 0) throw new EOFException();
                if (p != 'P') throw new IOException("expected the next HTTP chunk");
                chunkLeft = readHttpHead();
            }
            int b = in.read();
            if (b < 0) throw new EOFException();
            if (chunkLeft > 0) chunkLeft--;
            return b;
        }

        /** Reads the rest of a POST head (its 'P' already read); returns the body length without its CRLF. */
        int readHttpHead() throws IOException {
            // Unlike HTTP/1.1, a body sent with Transfer-Encoding: chunked is not understood. Only
            // a Content-Length header gives the length, and without one the chunk is refused
            // below.
            int length = -1;
            StringBuilder line = new StringBuilder();
            while (true) {
                int b = in.read();
                if (b < 0) throw new EOFException();
                if (b == '\n') {
                    String l = line.toString().trim();
                    line.setLength(0);
                    if (l.isEmpty()) break;
                    int colon = l.indexOf(':');
                    if (colon > 0 && l.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                        length = Integer.parseInt(l.substring(colon + 1).trim());
                    }
                } else {
                    line.append((char) b);
                }
            }
            if (length < 2) throw new IOException("HTTP chunk without a usable Content-Length");
            return length - 2;
        }

        /** Returns false when the connection should close. */
        boolean handle(int type, int flags, byte[] body) throws IOException {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(body));
            switch (type) {
                case CONNECT: {
                    long msgId = data.readLong();
                    int appId = data.readInt();
                    readStr(data);  // appKey, not checked
                    String user = readStr(data);
                    List<Publish> held;
                    Conn old;
                    synchronized (ImServer.this) {
                        userId = user;
                        old = mOnline.put(user, this);
                        held = mHeld.remove(user);
                    }
                    if (old != null && old != this) old.close();
                    StubServer.log("IM: CONNECT " + user + " appId=" + appId + " msgId=" + msgId);
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    DataOutputStream o = new DataOutputStream(b);
                    o.writeByte(0);
                    o.writeLong(System.currentTimeMillis());
                    send(frame(CONNACK, 0, b.toByteArray()));
                    if (held != null) {
                        for (Publish p : held) deliver(p);
                    }
                    return true;
                }
                case PUBLISH: {
                    Publish p = Publish.decode(body);
                    if (mDrop.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
                        StubServer.log("IM: dropped (no ack, no delivery) " + p);
                        return true;
                    }
                    String sender = userId != null ? userId : p.from;
                    String key = sender + ":" + p.msgId;
                    Long ackId;
                    boolean fresh;
                    synchronized (ImServer.this) {
                        ackId = mSeen.get(key);
                        fresh = ackId == null;
                        if (fresh) {
                            ackId = mServerIds.incrementAndGet();
                            mSeen.put(key, ackId);
                        }
                    }
                    long now = System.currentTimeMillis();
                    send(pubAck(p.type, p.msgId, p.appId, p.topic, ackId, now));
                    StubServer.log("IM: PUBACK msgId=" + p.msgId + " msgAckid=" + ackId + (fresh ? "" : " (re-sent, not delivered again)"));
                    if (fresh) {
                        p.time = now;
                        deliver(p);
                    }
                    return true;
                }
                case PUBACK:
                    StubServer.log("IM: " + userId + " acked a pushed message (" + body.length + " bytes)");
                    return true;
                case PINGREQ:
                    send(frame(PINGRESP, 0, new byte[0]));
                    return true;
                default:
                    StubServer.log("IM: ignored frame type " + type + " (" + body.length + " bytes) from " + userId);
                    return true;
            }
        }
    }

    // ------------------------------------------------------------------ upload

    /** One meta request: the pictures it lists and where they go. */
    private static final class Upload {
        String mid, uid, businessID, extra;
        int appId, len;
        final List<Pic> pics = new ArrayList<>();
        boolean done;
    }

    private static final class Pic {
        Upload upload;
        String md5;
        int length = -1;
        final TreeMap<Integer, byte[]> fragments = new TreeMap<>();
        byte[] data;
    }

    void upload(HttpExchange ex) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = StubServer.readAll(ex.getRequestBody());
        Map<String, String> fields = new HashMap<>();
        byte[] content = null;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            for (Uploads.Part p : Uploads.multipart(body, contentType)) {
                if ("content".equals(p.name)) content = p.data;
                else if (p.name != null) fields.put(p.name, new String(p.data, StandardCharsets.UTF_8));
            }
        } else {
            fields.putAll(StubServer.parseQuery(new String(body, StandardCharsets.UTF_8)));
        }
        Map<String, Object> reply;
        try {
            String type = fields.get("type");
            if ("meta".equals(type)) {
                reply = meta(fields);
            } else if ("fragment".equals(type)) {
                reply = fragment(fields, content);
            } else {
                reply = new LinkedHashMap<>();
                reply.put("ret", 10002);
                reply.put("errorCode", "0");
            }
        } catch (RuntimeException e) {
            StubServer.log("IM upload: bad request " + fields.keySet() + ": " + e);
            reply = new LinkedHashMap<>();
            reply.put("errorCode", "-1");
            reply.put("errorMsg", String.valueOf(e));
        }
        String json = StubServer.GSON.toJson(reply);
        StubServer.log("POST /im/upload type=" + fields.get("type") + " -> " + json);
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private Map<String, Object> meta(Map<String, String> fields) {
        JsonObject session = json(fields.get("session"));
        JsonObject info = json(fields.get("info"));
        Upload up = new Upload();
        up.mid = fields.get("mid");
        up.uid = session.get("uid").getAsString();
        try {
            up.appId = Integer.parseInt(session.get("appid").getAsString().trim());
        } catch (RuntimeException e) {
            up.appId = 0;
        }
        up.businessID = session.has("businessID") ? session.get("businessID").getAsString() : "imp";
        up.extra = info.has("extra") && !info.get("extra").isJsonNull() ? info.get("extra").getAsString() : "";
        Map<String, Object> received = new LinkedHashMap<>();
        synchronized (this) {
            for (JsonElement e : info.getAsJsonArray("meta")) {
                JsonObject m = e.getAsJsonObject();
                String md5 = m.get("picMD5").getAsString();
                if (m.has("len")) up.len = m.get("len").getAsInt();
                String key = up.uid + ":" + md5;
                Pic pic = mPics.get(key);
                // the same message asking again resumes; anything else starts the picture over
                if (pic == null || pic.upload.done || !String.valueOf(pic.upload.mid).equals(up.mid)) {
                    pic = new Pic();
                    pic.md5 = md5;
                    mPics.put(key, pic);
                }
                pic.upload = up;
                up.pics.add(pic);
                received.put(md5, new ArrayList<>(pic.fragments.keySet()));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret", 10006);
        reply.put("receivedFragments", received);
        return reply;
    }

    private Map<String, Object> fragment(Map<String, String> fields, byte[] content) throws IOException {
        JsonObject session = json(fields.get("session"));
        JsonObject info = json(fields.get("info"));
        String md5 = info.get("picMD5").getAsString();
        int index = info.get("fragmentIndex").getAsInt();
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("index", index);
        reply.put("picMD5", md5);
        boolean bad = content == null
                || (info.has("fragmentLength") && info.get("fragmentLength").getAsInt() != content.length)
                || (info.has("fragmentMD5") && !info.get("fragmentMD5").getAsString().equalsIgnoreCase(Uploads.md5Hex(content)));
        Upload finished = null;
        synchronized (this) {
            Pic pic = mPics.get(session.get("uid").getAsString() + ":" + md5);
            if (pic == null) {
                // a fragment with no meta before it: ask for the meta again
                reply.put("ret", 10007);
                return reply;
            }
            if (bad) {
                reply.put("ret", 10001);
                return reply;
            }
            pic.length = info.get("picByteLength").getAsInt();
            pic.fragments.put(index, content);
            int have = 0;
            for (byte[] f : pic.fragments.values()) have += f.length;
            if (pic.data == null && have >= pic.length && pic.fragments.lastKey() == pic.fragments.size() - 1) {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (byte[] f : pic.fragments.values()) all.write(f, 0, f.length);
                pic.data = all.toByteArray();
            }
            Upload up = pic.upload;
            if (!up.done) {
                boolean all = true;
                for (Pic p : up.pics) all &= p.data != null;
                if (all) {
                    up.done = true;
                    finished = up;
                }
            }
        }
        if (finished == null) {
            reply.put("ret", 10000);
            return reply;
        }
        reply.clear();
        reply.put("ret", 10012);
        reply.put("extra", finish(finished));
        return reply;
    }

    /** Stores the pictures of a finished upload, pushes them to the receiver, returns Base64 of the PUBACK. */
    private String finish(Upload up) throws IOException {
        String to = "";
        int msgType = 0;
        try {
            JsonObject e = json(up.extra);
            if (e.has("to_user")) to = e.get("to_user").getAsString();
            if (e.has("msg_type")) msgType = e.get("msg_type").getAsInt();
        } catch (RuntimeException e) {
            StubServer.log("IM upload: extra is not {\"to_user\":...}: " + up.extra);
        }
        long msgId;
        try {
            msgId = Long.parseLong(up.mid.trim());
        } catch (RuntimeException e) {
            msgId = 0;
        }
        boolean voice = !"imp".equals(up.businessID);
        long ackId = mServerIds.incrementAndGet();
        long now = System.currentTimeMillis();
        for (Pic pic : up.pics) {
            String name = pic.md5 + (voice ? ".amr" : ".jpg");
            mFiles.put(name, pic.data);
            StubServer.log("IM upload: stored /im/file/" + name + " (" + pic.data.length + " bytes) from " + up.uid + " for " + to);
            if (to.isEmpty()) continue;
            JsonObject c = new JsonObject();
            if (voice) {
                JsonObject a = new JsonObject();
                a.addProperty("len", up.len);
                a.addProperty("url", "http://127.0.0.1:" + mHttpPort + "/im/file/" + name + "?uuid=" + name);
                c.add("a", a);
            } else {
                for (String size : new String[]{"small", "raw", "big"}) {
                    JsonObject u = new JsonObject();
                    u.addProperty("url", name);
                    c.add(size, u);
                }
            }
            Publish p = new Publish();
            p.msgId = msgId;
            p.appId = up.appId;
            p.topic = to;
            p.from = up.uid;
            p.to = to;
            p.msgType = msgType;
            p.contentType = voice ? 2 : 1;
            p.time = now;
            p.content = c.toString();
            deliver(p);
        }
        return Base64.getEncoder().encodeToString(pubAck(0, msgId, up.appId, to, ackId, now));
    }
}
