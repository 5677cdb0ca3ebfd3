// The stub server standing in for the app's backend: the in-memory state (seeded from data.json)
// and what each call does to it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // Codes the app reads, and the stub's own for the other refusals (the app shows their msg).
    static final int TICKET_UNKNOWN = -10000;
    static final int LOGGED_IN_ELSEWHERE = -10008;
    static final int NO_GUIDE = -50002;
    static final int UNFINISHED_ORDER = -70001;
    static final int ACCOUNT = -20001;
    static final int BAD_PARAM = -30001;
    static final int NOT_FOUND = -40001;
    static final int ORDER_STATE = -70002;
    static final int ALREADY = -80001;

    static final class User {
        String phone, pswd, name, sex = "1", birthdate = "", email = "", head = "";
        int scoresum, scorenum, loginVersion;
        String ticket;
    }

    static final class Guide {
        String phone, name, placeid, year, head;
        int sex, status, scoresum, scorenum;
        List<Integer> tagids = new ArrayList<>();
        double lat, lon;
        Map<Integer, Integer> comments = new LinkedHashMap<>();
        JsonObject attrs = new JsonObject();
        JsonArray demos = new JsonArray();
    }

    static final class Coupon {
        int id, discount, type, tripcnt, tripdiscount, trippraisediscount;
        String phone, adname, admsg, deadline, orderid = "";
        boolean used;
    }

    static final class Order {
        String id, phone, guidephone, placeid, description, startPos, endPos = "", guidecomment = "";
        String createtime, starttime;
        int tagid, status, duration, hourpay, safetyunit, peoplecnt = 1, servicepay, safetypay, extrapay, money, paytype;
        boolean paid, guideCancelled, cancelReported, posted;
        Float guidescore;
        List<Coupon> coupons = new ArrayList<>();
        List<JsonObject> charges = new ArrayList<>();
    }

    static final class Trip {
        String tourid, phone, guidephone, orderid, placename, description, flag, level, url, createtime;
        Integer placeid;
        int praisenum;
        Set<String> praisedBy = new HashSet<>();
        JsonArray piclist = new JsonArray();
    }

    static final class Msg {
        String id, title, content, datetime, imageurl, detailurl, msgtype, phone;
    }

    static final int PAGE = 10;

    final String base;
    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> ticketOwner = new HashMap<>();
    private final Map<String, Guide> guides = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Trip> trips = new ArrayList<>();
    private final List<Coupon> coupons = new ArrayList<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();   // "regist:"/"changepswd:" + phone -> {code, epoch ms}
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, JsonObject> lastParams = new HashMap<>();   // the last params per API path
    private final Map<String, byte[]> files = new HashMap<>();
    private int seq = 1000;

    Store(File data, String base) throws IOException {
        this.base = base;
        byte[] raw;
        try (InputStream in = new FileInputStream(data)) {
            raw = StubServer.readAll(in);
        }
        seed = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8).replace("{base}", base)).getAsJsonObject();
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.phone = s(o, "phone");
            u.pswd = Uploads.md5Hex((u.phone + s(o, "password")).getBytes(StandardCharsets.UTF_8));
            u.name = s(o, "name", u.phone);
            u.sex = s(o, "sex", "1");
            u.birthdate = s(o, "birthdate", "");
            u.email = s(o, "email", "");
            u.head = s(o, "user_head_pic", "");
            users.put(u.phone, u);
            giveCoupons(u);
        }
        for (JsonElement e : arr(seed, "guides")) {
            JsonObject o = e.getAsJsonObject();
            Guide g = new Guide();
            g.phone = s(o, "phone");
            g.name = s(o, "name");
            g.sex = i(o, "sex", 1);
            g.placeid = s(o, "placeid");
            g.status = i(o, "status", 11);
            g.year = s(o, "guide_year", "");
            g.head = s(o, "guide_head_pic", "");
            g.lat = d(o, "latitude");
            g.lon = d(o, "longtitude");
            g.scoresum = i(o, "scoresum", 0);
            g.scorenum = i(o, "scorenum", 0);
            for (JsonElement t : arr(o, "tagids")) g.tagids.add(t.getAsInt());
            if (o.has("comments")) {
                for (Map.Entry<String, JsonElement> c : o.getAsJsonObject("comments").entrySet()) {
                    g.comments.put(Integer.valueOf(c.getKey()), c.getValue().getAsInt());
                }
            }
            if (o.has("attrs")) g.attrs = o.getAsJsonObject("attrs");
            if (o.has("trip_demos")) g.demos = o.getAsJsonArray("trip_demos");
            guides.put(g.phone, g);
        }
        for (JsonElement e : arr(seed, "trips")) {
            JsonObject o = e.getAsJsonObject();
            Trip t = new Trip();
            t.tourid = s(o, "tourid");
            t.phone = s(o, "phone");
            t.guidephone = s(o, "guidephone");
            t.orderid = s(o, "orderid", "");
            t.placeid = o.has("placeid") ? o.get("placeid").getAsInt() : null;
            t.placename = s(o, "placename", placeName(t.placeid == null ? null : String.valueOf(t.placeid)));
            t.description = s(o, "description", "");
            t.flag = s(o, "flag", "false");
            t.level = s(o, "level", "NORMAL");
            t.url = s(o, "url", "");
            t.createtime = s(o, "createtime", now());
            t.praisenum = i(o, "praisenum", 0);
            if (o.has("piclist")) t.piclist = o.getAsJsonArray("piclist");
            trips.add(t);
        }
        for (JsonElement e : arr(seed, "messages")) {
            JsonObject o = e.getAsJsonObject();
            Msg m = new Msg();
            m.id = s(o, "id");
            m.title = s(o, "title", "");
            m.content = s(o, "content", "");
            m.datetime = s(o, "datetime", now());
            m.imageurl = s(o, "imageurl", "");
            m.detailurl = s(o, "detailurl", "");
            m.msgtype = s(o, "msgtype", "USER");
            m.phone = s(o, "phone", null);
            messages.add(m);
        }
    }

    // ================================================================== app calls

    synchronized Object api(String path, JsonObject p) {
        lastParams.put(path, p);
        switch (path) {
            case "/comm/gen_regist_smscode":
                return smsCode(p, "regist");
            case "/comm/gen_changepswd_smscode":
                return smsCode(p, "changepswd");
            case "/user/regist":
                return register(p);
            case "/user/login":
                return login(p);
            case "/user/change_pswd":
                return changePswd(p);
            case "/comm/check_clientversion":
                return checkVersion(p);
            default:
                break;
        }
        User u = auth(p);
        switch (path) {
            case "/user/get_personal_infomation":
                return m("user", personalInfo(u));
            case "/user/update_personal_information":
                return updatePersonalInfo(u, p);
            case "/user/get_placelist":
                return m("placelist", placeList());
            case "/user/get_placeguidetag":
                return m("taglist", tagList(s(p, "city", null), s(p, "province", null)));
            case "/user/get_place_selectiontag":
                return m("selections", arr(seed, "selections"));
            case "/user/get_selection_guidelist":
                return selectionGuideList(p);
            case "/user/get_get_guidelist_byname":
                return guidesByName(p);
            case "/user/get_guideinfo":
                return m("guide", guideInfo(guide(s(p, "guidephone", null))));
            case "/user/get_localservice_places":
                return localServicePlaces(p);
            case "/user/get_place_localservices":
                return localServices(p);
            case "/comm/get_comment_models":
                return m("models", arr(seed, "comment_models"));
            case "/user/get_nearby_guidelst":
                return nearbyGuides(p);
            case "/user/guide_recommend":
                return recommendGuide(u, p);
            case "/user/order_appoint_guide":
                return appointGuide(u, p);
            case "/user/get_unfinished_order":
                return unfinishedOrders(u);
            case "/user/get_orders":
                return historyOrders(u, p);
            case "/user/get_order_detail":
                return orderInfo(ownOrder(u, s(p, "orderid", null)));
            case "/user/cancel_order":
                return cancelOrder(u, p);
            case "/user/pay_request":
                return payRequest(u, p);
            case "/user/set_guide_score":
                return setGuideScore(u, p);
            case "/user/get_coupon":
                return currentCoupons(u);
            case "/user/get_expired_coupon":
                return expiredCoupons(u, p);
            case "/user/create_pack":
                return sharePack(u, p);
            case "/comm/get_msgs":
                return messageList(u, p);
            case "/comm/aes_test":
                return checkNewMessage(u, p);
            case "/user/get_all_trips":
                return placeTrips(u, p);
            case "/user/get_user_trips":
                return userTrips(u, u.phone, p);
            case "/user/get_otheruser_trips":
                return userTrips(u, s(p, "userphone", null), p);
            case "/user/praise_user_trip":
                return praise(u, p);
            case "/user/get_available_trip_orders":
                return tripOrders(u);
            case "/user/add_trip":
                return addTrip(u, p);
            case "/guide/get_trip_demos":
                return tripDemos(p);
            default:
                throw new ApiError(NOT_FOUND, "没有这个接口: " + path);
        }
    }

    // ------------------------------------------------------------------ accounts

    private Object smsCode(JsonObject p, String kind) {
        String phone = s(p, "phone", "");
        if (!phone.matches("\\d{5,15}")) throw new ApiError(BAD_PARAM, "手机号码格式不正确");
        boolean known = users.containsKey(phone);
        if (kind.equals("regist") && known) throw new ApiError(ACCOUNT, "该手机号已注册");
        if (kind.equals("changepswd") && !known) throw new ApiError(ACCOUNT, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(kind + ":" + phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastSms.put(phone, code);
        // The code is printed and kept for /stub/sms rather than sent by SMS.
        System.out.println("SMS code for " + phone + ": " + code);
        return null;
    }

    private void useSmsCode(String kind, String phone, String code) {
        String[] sent = smsCodes.get(kind + ":" + phone);
        long valid = seed.has("sms_valid_seconds") ? seed.get("sms_valid_seconds").getAsLong() : 600;
        if (sent == null || !sent[0].equals(code)) throw new ApiError(ACCOUNT, "验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(sent[1]) > valid * 1000) throw new ApiError(ACCOUNT, "验证码已过期");
        smsCodes.remove(kind + ":" + phone);
    }

    private Object register(JsonObject p) {
        String phone = s(p, "phone", "");
        String pswd = s(p, "pswd", "");
        if (phone.isEmpty() || pswd.isEmpty()) throw new ApiError(BAD_PARAM, "手机号和密码不能为空");
        if (users.containsKey(phone)) throw new ApiError(ACCOUNT, "该手机号已注册");
        useSmsCode("regist", phone, s(p, "smscode", ""));
        User u = new User();
        u.phone = phone;
        u.pswd = pswd;
        String name = s(p, "name", "");
        u.name = name.isEmpty() ? phone : name;
        users.put(phone, u);
        giveCoupons(u);
        return newTicket(u);
    }

    private Object login(JsonObject p) {
        String phone = s(p, "phone", "");
        User u = users.get(phone);
        if (i(p, "type", 0) == 1) {
            String ticket = s(p, "ticket", "");
            if (u == null || u.ticket == null) throw new ApiError(TICKET_UNKNOWN, "登录已失效，请重新登录");
            if (!u.ticket.equals(ticket)) {
                if (phone.equals(ticketOwner.get(ticket))) throw new ApiError(LOGGED_IN_ELSEWHERE, "您的账号已在其他设备登录");
                throw new ApiError(TICKET_UNKNOWN, "登录已失效，请重新登录");
            }
            return loginData(u);
        }
        if (u == null) throw new ApiError(ACCOUNT, "用户不存在");
        if (!u.pswd.equalsIgnoreCase(s(p, "pswd", ""))) throw new ApiError(ACCOUNT, "密码错误");
        return newTicket(u);
    }

    private Object newTicket(User u) {
        StringBuilder t = new StringBuilder();
        while (t.length() < 32) t.append(Integer.toHexString(random.nextInt(16)));
        u.ticket = t.toString();
        u.loginVersion++;
        ticketOwner.put(u.ticket, u.phone);
        return loginData(u);
    }

    private Object loginData(User u) {
        return m("ticket", u.ticket, "user", m("login_version", u.loginVersion, "phone", u.phone, "name", u.name,
                "user_head_pic", u.head));
    }

    private Object changePswd(JsonObject p) {
        String phone = s(p, "phone", "");
        User u = users.get(phone);
        if (u == null) throw new ApiError(ACCOUNT, "该手机号未注册");
        String pswd = s(p, "pswd", "");
        if (pswd.isEmpty()) throw new ApiError(BAD_PARAM, "密码不能为空");
        useSmsCode("changepswd", phone, s(p, "smscode", ""));
        u.pswd = pswd;
        return null;
    }

    /** ticket = a ticket issued to the user + the login version it came with. */
    private User auth(JsonObject p) {
        String sent = s(p, "ticket", "");
        String best = null;
        for (String t : ticketOwner.keySet()) {
            if (sent.startsWith(t) && (best == null || t.length() > best.length())) best = t;
        }
        if (best == null) throw new ApiError(TICKET_UNKNOWN, "登录已失效，请重新登录");
        User u = users.get(ticketOwner.get(best));
        int version;
        try {
            version = Integer.parseInt(sent.substring(best.length()));
        } catch (NumberFormatException e) {
            throw new ApiError(TICKET_UNKNOWN, "登录已失效，请重新登录");
        }
        if (!best.equals(u.ticket) || version < u.loginVersion) throw new ApiError(LOGGED_IN_ELSEWHERE, "您的账号已在其他设备登录");
        if (version != u.loginVersion) throw new ApiError(TICKET_UNKNOWN, "登录已失效，请重新登录");
        return u;
    }

    private Object personalInfo(User u) {
        String age = "";
        Date birth = parse(u.birthdate.length() == 10 ? u.birthdate + " 00:00:00" : u.birthdate);
        if (birth != null) {
            Calendar b = Calendar.getInstance();
            b.setTime(birth);
            Calendar n = Calendar.getInstance();
            int years = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) years--;
            age = String.valueOf(years);
        }
        return m("name", u.name, "age", age, "email", u.email, "sex", u.sex, "user_head_pic", u.head, "phone", u.phone,
                "scoresum", u.scoresum, "scorenum", u.scorenum, "birthdate", u.birthdate);
    }

    private Object updatePersonalInfo(User u, JsonObject p) {
        if (p.has("name") && !s(p, "name", "").isEmpty()) u.name = s(p, "name", u.name);
        if (p.has("birthdate")) u.birthdate = s(p, "birthdate", u.birthdate);
        if (p.has("sex")) u.sex = s(p, "sex", u.sex);
        if (p.has("email")) u.email = s(p, "email", u.email);
        if (p.has("user_head_pic")) u.head = s(p, "user_head_pic", u.head);
        return null;
    }

    private Object checkVersion(JsonObject p) {
        JsonObject v = seed.getAsJsonObject("client_version");
        int sent;
        try {
            sent = Integer.parseInt(s(p, "version", "0").trim());
        } catch (NumberFormatException e) {
            sent = 0;
        }
        if (v == null || Integer.parseInt(s(v, "version")) <= sent) return m();
        return m("version", v);
    }

    // ------------------------------------------------------------------ places, tags, guides

    private List<Object> placeList() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(seed, "places")) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparingInt(o -> i(o, "sortseq", 0)));
        List<Object> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(m("placeid", s(o, "placeid"), "placename", s(o, "placename"), "online", i(o, "online", 1),
                    "sortseq", i(o, "sortseq", 0)));
        }
        return out;
    }

    /** The place whose name the given city or province name contains (北京市 -> 北京), or null. */
    private JsonObject findPlace(String name) {
        if (name == null || name.isEmpty()) return null;
        for (JsonElement e : arr(seed, "places")) {
            String pn = s(e.getAsJsonObject(), "placename");
            if (name.contains(pn) || pn.contains(name)) return e.getAsJsonObject();
        }
        return null;
    }

    private String placeName(String placeid) {
        for (JsonElement e : arr(seed, "places")) {
            if (s(e.getAsJsonObject(), "placeid").equals(placeid)) return s(e.getAsJsonObject(), "placename");
        }
        return "";
    }

    private JsonObject tag(int tagid) {
        for (JsonElement e : arr(seed, "tags")) {
            if (i(e.getAsJsonObject(), "tagid", -1) == tagid) return e.getAsJsonObject();
        }
        throw new ApiError(NOT_FOUND, "没有这个导游类型: " + tagid);
    }

    private JsonArray tagList(String city, String province) {
        JsonObject place = findPlace(city);
        if (place == null) place = findPlace(province);
        if (place == null || !place.has("tagids")) return arr(seed, "tags");
        JsonArray out = new JsonArray();
        for (JsonElement id : place.getAsJsonArray("tagids")) out.add(tag(id.getAsInt()));
        return out;
    }

    private Guide guide(String phone) {
        Guide g = phone == null ? null : guides.get(phone);
        if (g == null) throw new ApiError(NOT_FOUND, "导游不存在");
        return g;
    }

    private Object guideInfo(Guide g) {
        List<Object> comments = new ArrayList<>();
        List<Map.Entry<Integer, Integer>> counts = new ArrayList<>(g.comments.entrySet());
        counts.sort((a, b) -> b.getValue() - a.getValue());
        for (Map.Entry<Integer, Integer> c : counts) {
            if (c.getValue() > 0) comments.add(m("comment", commentText(c.getKey()), "commentcnt", c.getValue()));
        }
        Map<String, Object> tags = new LinkedHashMap<>();
        for (int id : g.tagids) tags.put(String.valueOf(id), m("tagname", s(tag(id), "tagname")));
        return m("latitude", String.valueOf(g.lat), "longtitude", String.valueOf(g.lon), "name", g.name, "phone", g.phone,
                "guide_year", g.year, "status", g.status, "guide_head_pic", g.head, "scorenum", g.scorenum,
                "scoresum", g.scoresum, "commentlist", comments, "guidetype", g.tagids.isEmpty() ? 1 : g.tagids.get(0),
                "taginfo", tags, "sex", g.sex);
    }

    private String commentText(int id) {
        for (JsonElement e : arr(seed, "comment_models")) {
            if (i(e.getAsJsonObject(), "commentid", -1) == id) return s(e.getAsJsonObject(), "comment");
        }
        return String.valueOf(id);
    }

    /** One row of the filter and search lists; distance in km with one decimal, left out without a position. */
    private Object guideListItem(Guide g, double[] from) {
        List<String> langs = new ArrayList<>();
        for (JsonElement v : attr(g, "language")) langs.add(optionName("language", v.getAsString()));
        List<String> tagNames = new ArrayList<>();
        for (int id : g.tagids) tagNames.add(s(tag(id), "tagname"));
        Map<String, Object> item = m("phone", g.phone, "name", g.name, "guide_head_pic", g.head, "scoresum", g.scoresum,
                "scorenum", g.scorenum, "languagelist", langs, "taglist", tagNames, "sex", g.sex,
                "guidetype", g.tagids.isEmpty() ? 1 : g.tagids.get(0), "status", g.status);
        if (from != null) item.put("distance", Math.round(km(from[0], from[1], g.lat, g.lon) * 10) / 10.0);
        return item;
    }

    private JsonArray attr(Guide g, String name) {
        JsonElement e = g.attrs.get(name);
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private String optionName(String dbname, String value) {
        for (JsonElement sel : arr(seed, "selections")) {
            if (!s(sel.getAsJsonObject(), "selectiondbname").equals(dbname)) continue;
            for (JsonElement o : arr(sel.getAsJsonObject(), "options")) {
                if (s(o.getAsJsonObject(), "value").equals(value)) return s(o.getAsJsonObject(), "name");
            }
        }
        return value;
    }

    private Object selectionGuideList(JsonObject p) {
        double[] from = position(p);
        List<Guide> list = new ArrayList<>();
        for (Guide g : guides.values()) {
            if (g.status < 10) continue;   // registered or under review: not listed
            boolean fits = true;
            for (JsonElement e : arr(p, "selections")) {
                String name = s(e.getAsJsonObject(), "selectionname", "");
                String value = s(e.getAsJsonObject(), "value", "");
                if (value.isEmpty() || value.equals("-1") || value.equals("null")) continue;
                if (name.equals("placeid")) {
                    fits &= value.equals(g.placeid);
                } else if (name.equals("sex")) {
                    fits &= value.equals(String.valueOf(g.sex));
                } else if (name.equals("type")) {
                    fits &= g.tagids.contains(Integer.valueOf(value));
                } else {
                    boolean any = false;
                    for (JsonElement v : attr(g, name)) any |= v.getAsString().equals(value);
                    fits &= any;
                }
            }
            if (fits) list.add(g);
        }
        if ("score".equals(s(p, "sortby", null)) || from == null) {
            list.sort((a, b) -> Double.compare(score(b.scoresum, b.scorenum), score(a.scoresum, a.scorenum)));
        } else {
            list.sort(Comparator.comparingDouble(g -> km(from[0], from[1], g.lat, g.lon)));
        }
        List<Object> out = new ArrayList<>();
        for (Guide g : list) out.add(guideListItem(g, from));
        return m("guidelist", out);
    }

    private Object guidesByName(JsonObject p) {
        String name = s(p, "name", "").trim().toLowerCase();
        int size = Math.max(1, i(p, "pagesize", PAGE));
        int start = Math.max(0, i(p, "page", 0)) * size;
        List<Object> out = new ArrayList<>();
        int n = 0;
        for (Guide g : guides.values()) {
            if (g.status < 10 || name.isEmpty() || !g.name.toLowerCase().contains(name)) continue;
            if (n++ >= start && out.size() < size) out.add(guideListItem(g, position(p)));
        }
        return m("guidelist", out);
    }

    private Object localServicePlaces(JsonObject p) {
        List<Object> near = new ArrayList<>(), rest = new ArrayList<>();
        String city = s(p, "city", ""), province = s(p, "province", "");
        for (JsonElement e : arr(seed, "localservice_places")) {
            JsonObject o = e.getAsJsonObject();
            String name = s(o, "placename");
            Object row = m("placeid", i(o, "placeid", 0), "placename", name);
            if ((!city.isEmpty() && city.contains(name)) || (!province.isEmpty() && province.contains(name))) near.add(row);
            else rest.add(row);
        }
        near.addAll(rest);
        return m("placelist", near);
    }

    private Object localServices(JsonObject p) {
        int id = i(p, "placeid", 0);
        for (JsonElement e : arr(seed, "localservice_places")) {
            if (i(e.getAsJsonObject(), "placeid", -1) == id) return m("services", arr(e.getAsJsonObject(), "services"));
        }
        return m("services", new JsonArray());
    }

    private Object nearbyGuides(JsonObject p) {
        double[] from = position(p);
        int type = i(p, "guidetype", i(p, "type", 0));
        double radius = seed.has("nearby_km") ? seed.get("nearby_km").getAsDouble() : 30;
        List<Object> out = new ArrayList<>();
        for (Guide g : guides.values()) {
            if (g.status != 11) continue;
            if (type > 0 && !g.tagids.contains(type)) continue;
            if (from != null && km(from[0], from[1], g.lat, g.lon) > radius) continue;
            out.add(m("phone", g.phone, "name", g.name, "latitude", String.valueOf(g.lat), "longtitude", String.valueOf(g.lon),
                    "guidetype", g.tagids.isEmpty() ? 1 : g.tagids.get(0), "sex", g.sex, "guide_head_pic", g.head,
                    "scoresum", g.scoresum, "scorenum", g.scorenum));
        }
        return m("guidelist", out);
    }

    // ------------------------------------------------------------------ orders

    private Order unfinished(User u) {
        for (Order o : orders.values()) {
            if (o.phone.equals(u.phone) && o.status >= 1 && !o.paid) return o;
        }
        return null;
    }

    private Object recommendGuide(User u, JsonObject p) {
        if (unfinished(u) != null) throw new ApiError(UNFINISHED_ORDER, "存在未完成订单");
        double[] from = position(p);
        int type = i(p, "guidetype", i(p, "type", 0));
        int sex = i(p, "sex", -1);
        JsonObject place = findPlace(s(p, "city", null));
        Guide best = null;
        for (Guide g : guides.values()) {
            if (g.status != 11) continue;
            if (type > 0 && !g.tagids.contains(type)) continue;
            if (sex >= 0 && g.sex != sex) continue;
            if (place != null && !s(place, "placeid").equals(g.placeid)) continue;
            if (best == null || (from != null
                    ? km(from[0], from[1], g.lat, g.lon) < km(from[0], from[1], best.lat, best.lon)
                    : score(g.scoresum, g.scorenum) > score(best.scoresum, best.scorenum))) {
                best = g;
            }
        }
        if (best == null) throw new ApiError(NO_GUIDE, "附近没有合适的导游");
        Order o = newOrder(u, best, type > 0 ? type : best.tagids.get(0), from);
        return m("orderid", o.id, "guide", guideInfo(best), "payinfo", m("hourpay", o.hourpay, "safetypay", o.safetyunit));
    }

    private Object appointGuide(User u, JsonObject p) {
        if (unfinished(u) != null) throw new ApiError(UNFINISHED_ORDER, "存在未完成订单");
        Guide g = guides.get(s(p, "guidephone", ""));
        if (g == null || g.status != 11) throw new ApiError(NO_GUIDE, "该导游暂时无法接单");
        Order o = newOrder(u, g, g.tagids.isEmpty() ? 1 : g.tagids.get(0), null);
        return m("orderid", o.id, "guide", guideInfo(g), "payinfo", m("hourpay", o.hourpay, "safetypay", o.safetyunit));
    }

    private Order newOrder(User u, Guide g, int tagid, double[] from) {
        Order o = new Order();
        o.id = String.valueOf(++seq);
        o.phone = u.phone;
        o.guidephone = g.phone;
        o.placeid = g.placeid;
        o.tagid = tagid;
        JsonObject tag = tag(tagid);
        o.hourpay = i(tag, "moneyonehour", 0);
        o.safetyunit = i(tag, "safetypay", 0);
        o.peoplecnt = Math.max(1, i(tag, "minpersion", 1));
        o.status = 1;
        o.createtime = now();
        o.description = placeName(g.placeid) + " " + s(tag, "tagname") + "服务";
        o.startPos = from != null ? from[0] + "," + from[1] : placeName(g.placeid);
        orders.put(o.id, o);
        g.status = 12;
        StubServer.log("order " + o.id + " booked: " + u.phone + " with guide " + g.phone);
        return o;
    }

    private Order ownOrder(User u, String id) {
        Order o = id == null ? null : orders.get(id);
        if (o == null || !o.phone.equals(u.phone)) throw new ApiError(NOT_FOUND, "订单不存在");
        return o;
    }

    private Object orderInfo(Order o) {
        Guide g = guides.get(o.guidephone);
        List<Object> coupons = new ArrayList<>();
        for (Coupon c : o.coupons) coupons.add(m("id", c.id, "discount", c.discount, "type", c.type));
        int duration = o.status == 2 ? (int) ((System.currentTimeMillis() - parse(o.starttime).getTime()) / 1000) : o.duration;
        Map<String, Object> m = m("orderid", o.id, "description", o.description, "guidename", g.name,
                "guidecomment", o.guidecomment, "guidephone", g.phone, "guide_head_pic", g.head,
                "datetime", o.starttime != null ? o.starttime : o.createtime, "start_position", o.startPos,
                "end_position", o.endPos, "guide_year", g.year, "money", o.money, "duration", duration, "status", o.status,
                "guidetype", o.tagid, "paytype", o.paytype, "safetypay", o.safetypay, "servicepay", o.servicepay,
                "extrapay", o.extrapay, "scoresum", g.scoresum, "scorenum", g.scorenum,
                "guidescore", o.guidescore != null ? o.guidescore : 0f,
                "latitude", g.lat, "longtitude", g.lon, "coupon", coupons);
        if (o.starttime != null) {
            m.put("payinfo", m("hourpay", o.hourpay, "peoplecnt", o.peoplecnt, "safetycnt", o.peoplecnt,
                    "safetypay", o.safetyunit, "startTime", o.starttime));
        }
        if (o.status == 3) {
            m.put("trip_map_pic", m("bigurl", base + "/files/trip_map_" + o.id + "_big.png",
                    "smallurl", base + "/files/trip_map_" + o.id + "_small.png"));
        }
        return m;
    }

    private Object unfinishedOrders(User u) {
        List<Object> list = new ArrayList<>();
        Order o = unfinished(u);
        if (o != null) {
            list.add(orderInfo(o));
        } else {
            // An order the guide cancelled is reported once, so the map can say so.
            for (Order c : orders.values()) {
                if (c.phone.equals(u.phone) && c.guideCancelled && !c.cancelReported) {
                    c.cancelReported = true;
                    list.add(orderInfo(c));
                    break;
                }
            }
        }
        return m("orderlist", list);
    }

    private Object historyOrders(User u, JsonObject p) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.phone.equals(u.phone) && (o.status == 0 || o.status == 3)) mine.add(o);
        }
        Collections.reverse(mine);
        int start = Math.max(0, i(p, "start", 0));
        int length = i(p, "length", PAGE) > 0 ? i(p, "length", PAGE) : PAGE;
        List<Object> out = new ArrayList<>();
        for (int k = start; k < mine.size() && k < start + length; k++) out.add(orderInfo(mine.get(k)));
        return m("orderlist", out);
    }

    private Object cancelOrder(User u, JsonObject p) {
        Order o = ownOrder(u, s(p, "orderid", null));
        if (o.status != 1) throw new ApiError(ORDER_STATE, o.status == 0 ? "订单已取消" : "行程已开始，无法取消");
        o.status = 0;
        freeGuide(o);
        return null;
    }

    private void freeGuide(Order o) {
        Guide g = guides.get(o.guidephone);
        if (g != null && g.status == 12) g.status = 11;
    }

    private Object payRequest(User u, JsonObject p) {
        Order o = ownOrder(u, s(p, "orderid", null));
        if (o.status != 3) throw new ApiError(ORDER_STATE, "订单尚未结束");
        if (o.paid) throw new ApiError(ORDER_STATE, "订单已支付");
        String channel = s(p, "channel", "");
        if (!channel.equals("wx") && !channel.equals("alipay")) throw new ApiError(BAD_PARAM, "不支持的支付渠道: " + channel);
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : arr(p, "couponlist")) ids.add(e.getAsInt());
        int discount = 0;
        for (int id : ids) {
            Coupon c = null;
            for (Coupon k : o.coupons) if (k.id == id) c = k;
            if (c == null || c.used) throw new ApiError(BAD_PARAM, "优惠券不可用: " + id);
            discount += c.discount;
        }
        int due = Math.max(1, o.money - discount);
        int amount = i(p, "amount", -1);
        if (amount != due) throw new ApiError(BAD_PARAM, "支付金额不符，应付" + due + "分");
        JsonObject charge = new JsonObject();
        StringBuilder id = new StringBuilder("ch_");
        while (id.length() < 27) id.append(Integer.toHexString(random.nextInt(16)));
        charge.addProperty("id", id.toString());
        charge.addProperty("object", "charge");
        charge.addProperty("created", System.currentTimeMillis() / 1000);
        charge.addProperty("livemode", false);
        charge.addProperty("paid", false);
        charge.addProperty("channel", channel);
        charge.addProperty("order_no", o.id);
        charge.addProperty("amount", amount);
        charge.addProperty("currency", "cny");
        charge.addProperty("subject", o.description);
        charge.addProperty("body", s(p, "description", o.description));
        JsonArray used = new JsonArray();
        for (int c : ids) used.add(c);
        JsonObject meta = new JsonObject();
        meta.add("couponlist", used);
        charge.add("metadata", meta);
        // The credential stays empty and no payment channel is contacted. The charge turns paid
        // only through the /stub/charge/paid control.
        charge.add("credential", new JsonObject());
        o.charges.add(charge);
        StubServer.log("charge " + id + " for order " + o.id + ": " + amount + " cents by " + channel);
        return m("charge", charge.toString());
    }

    private Object setGuideScore(User u, JsonObject p) {
        Order o = ownOrder(u, s(p, "orderid", null));
        if (o.status != 3) throw new ApiError(ORDER_STATE, "订单尚未结束");
        if (o.guidescore != null) throw new ApiError(ALREADY, "已经评价过了");
        int score = i(p, "score", 0);
        if (score < 1 || score > 5) throw new ApiError(BAD_PARAM, "评分应为1到5");
        Guide g = guides.get(o.guidephone);
        g.scoresum += score;
        g.scorenum++;
        List<String> texts = new ArrayList<>();
        for (JsonElement e : arr(p, "commentidlist")) {
            int id = e.getAsInt();
            Integer n = g.comments.get(id);
            g.comments.put(id, n == null ? 1 : n + 1);
            texts.add(commentText(id));
        }
        o.guidescore = (float) score;
        o.guidecomment = String.join(" ", texts);
        return null;
    }

    // ------------------------------------------------------------------ coupons, share, messages

    private void giveCoupons(User u) {
        for (JsonElement e : arr(seed, "coupons")) {
            JsonObject t = e.getAsJsonObject();
            Coupon c = new Coupon();
            c.id = coupons.size() + 1;
            c.phone = u.phone;
            c.adname = s(t, "adname", "");
            c.admsg = s(t, "admsg", "");
            c.discount = i(t, "discount", 0);
            c.type = i(t, "type", 0);
            c.tripcnt = i(t, "tripcnt", 0);
            c.tripdiscount = i(t, "tripdiscount", 0);
            c.trippraisediscount = i(t, "trippraisediscount", 0);
            if (t.has("deadline")) {
                c.deadline = s(t, "deadline");
            } else {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, i(t, "days", 30));
                c.deadline = fmt().format(cal.getTime());
            }
            coupons.add(c);
        }
    }

    private boolean current(Coupon c) {
        return !c.used && c.deadline.compareTo(now()) > 0;
    }

    private Object couponInfo(Coupon c) {
        return m("couponid", String.valueOf(c.id), "admsg", c.admsg, "adname", c.adname, "deadline", c.deadline,
                "discount", c.discount, "orderid", c.orderid, "type", c.type, "phone", c.phone, "tripcnt", c.tripcnt,
                "tripdiscount", c.tripdiscount, "trippraisediscount", c.trippraisediscount);
    }

    private Object currentCoupons(User u) {
        List<Object> out = new ArrayList<>();
        for (Coupon c : coupons) if (c.phone.equals(u.phone) && current(c)) out.add(couponInfo(c));
        return m("coupon_list", out);
    }

    private Object expiredCoupons(User u, JsonObject p) {
        List<Coupon> old = new ArrayList<>();
        for (Coupon c : coupons) if (c.phone.equals(u.phone) && !current(c)) old.add(c);
        int start = Math.max(0, i(p, "start", 0));
        int length = i(p, "length", PAGE) > 0 ? i(p, "length", PAGE) : PAGE;
        List<Object> out = new ArrayList<>();
        for (int k = start; k < old.size() && k < start + length; k++) out.add(couponInfo(old.get(k)));
        return m("coupon_list", out, "total", old.size());
    }

    private Object sharePack(User u, JsonObject p) {
        Order o = ownOrder(u, s(p, "order_id", null));
        if (o.status != 3) throw new ApiError(ORDER_STATE, "订单尚未结束");
        JsonObject t = seed.has("share_pack") ? seed.getAsJsonObject("share_pack") : new JsonObject();
        String place = placeName(o.placeid);
        return m("pack_title", s(t, "pack_title", "").replace("{place}", place),
                "pack_content", s(t, "pack_content", "").replace("{place}", place),
                "pack_url", base + "/files/pack_" + o.id + ".html", "pack_pic", s(t, "pack_pic", ""));
    }

    private List<Msg> messagesFor(User u, String type) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : messages) {
            if ((m.phone == null || m.phone.equals(u.phone)) && (type == null || type.equals(m.msgtype))) out.add(m);
        }
        out.sort((a, b) -> b.datetime.compareTo(a.datetime));
        return out;
    }

    private Object messageList(User u, JsonObject p) {
        List<Msg> list = messagesFor(u, s(p, "msgtype", null));
        int start = Math.max(0, i(p, "offset", -1));
        List<Object> out = new ArrayList<>();
        for (int k = start; k < list.size() && k < start + PAGE; k++) {
            Msg m = list.get(k);
            out.add(m("id", m.id, "title", m.title, "content", m.content, "datetime", m.datetime, "imageurl", m.imageurl,
                    "detailurl", m.detailurl, "msgtype", m.msgtype));
        }
        return m("offset", start + out.size(), "msgs", out);
    }

    private Object checkNewMessage(User u, JsonObject p) {
        String since = s(p, "datetime", "1970-01-01 00:00:00");
        boolean newer = false;
        for (Msg m : messagesFor(u, s(p, "msgtype", null))) newer |= m.datetime.compareTo(since) > 0;
        return m("newmsg", newer);
    }

    // ------------------------------------------------------------------ travel circle

    private Object tripInfo(Trip t, User viewer) {
        User author = users.get(t.phone);
        Guide g = guides.get(t.guidephone);
        Order o = t.orderid == null ? null : orders.get(t.orderid);
        Float score = o != null && o.guidescore != null ? o.guidescore
                : g != null ? (float) score(g.scoresum, g.scorenum) : null;
        return m("tourid", t.tourid, "createtime", t.createtime, "guidephone", t.guidephone, "orderid", t.orderid,
                "placename", t.placename, "placeid", t.placeid, "praisenum", t.praisenum, "description", t.description,
                "flag", t.flag, "praised", t.praisedBy.contains(viewer.phone), "piclist", t.piclist, "score", score,
                "guidename", g != null ? g.name : "", "level", t.level,
                "name", author != null ? author.name : "游客", "guide_head_pic", g != null ? g.head : "",
                "user_head_pic", author != null ? author.head : "", "url", t.url, "phone", t.phone,
                "user_score", author != null ? (float) score(author.scoresum, author.scorenum) : 5.0f);
    }

    private Object tripPage(List<Trip> list, User viewer, int offset, int length) {
        list.sort((a, b) -> b.createtime.compareTo(a.createtime));
        int start = Math.max(0, offset);
        List<Object> out = new ArrayList<>();
        for (int k = start; k < list.size() && k < start + length; k++) out.add(tripInfo(list.get(k), viewer));
        int next = start + out.size();
        return m("offset", next, "hasmore", next < list.size(), "trips", out);
    }

    private Object placeTrips(User u, JsonObject p) {
        Integer placeid = p.has("placeid") && !p.get("placeid").isJsonNull() ? p.get("placeid").getAsInt() : null;
        List<Trip> list = new ArrayList<>();
        for (Trip t : trips) if (placeid == null || placeid.equals(t.placeid)) list.add(t);
        return tripPage(list, u, i(p, "offset", 0), PAGE);
    }

    private Object userTrips(User u, String phone, JsonObject p) {
        List<Trip> list = new ArrayList<>();
        for (Trip t : trips) if (t.phone.equals(phone)) list.add(t);
        int length = i(p, "length", PAGE) > 0 ? i(p, "length", PAGE) : PAGE;
        return tripPage(list, u, i(p, "offset", 0), length);
    }

    private Object praise(User u, JsonObject p) {
        String id = s(p, "tourid", "");
        for (Trip t : trips) {
            if (!t.tourid.equals(id)) continue;
            if (!t.praisedBy.add(u.phone)) throw new ApiError(ALREADY, "您已点赞");
            t.praisenum++;
            return null;
        }
        throw new ApiError(NOT_FOUND, "游圈不存在");
    }

    private Object tripOrders(User u) {
        List<Object> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!o.phone.equals(u.phone) || o.status != 3 || o.posted) continue;
            Guide g = guides.get(o.guidephone);
            out.add(m("orderid", o.id, "guidename", g.name, "guidephone", g.phone, "guide_head_pic", g.head,
                    "username", u.name));
        }
        Collections.reverse(out);
        return m("orderlist", out);
    }

    private Object addTrip(User u, JsonObject p) {
        String orderid = s(p, "orderid", "");
        Order o = null;
        if (!orderid.isEmpty()) {
            o = ownOrder(u, orderid);
            if (o.status != 3) throw new ApiError(ORDER_STATE, "订单尚未结束");
            if (o.posted) throw new ApiError(ALREADY, "该订单已发布过游圈");
        }
        if (s(p, "description", "").trim().isEmpty() && arr(p, "piclist").size() == 0) {
            throw new ApiError(BAD_PARAM, "内容不能为空");
        }
        Trip t = new Trip();
        t.tourid = String.valueOf(++seq);
        t.phone = u.phone;
        t.guidephone = o != null ? o.guidephone : s(p, "guidephone", "");
        t.orderid = orderid;
        t.placeid = p.has("placeid") && !p.get("placeid").isJsonNull() ? p.get("placeid").getAsInt()
                : o != null ? Integer.valueOf(o.placeid) : null;
        t.placename = s(p, "placename", t.placeid == null ? "" : placeName(String.valueOf(t.placeid)));
        t.description = s(p, "description", "");
        t.flag = "false";
        t.level = "NORMAL";
        t.url = "";
        t.createtime = now();
        t.piclist = arr(p, "piclist");
        trips.add(t);
        if (o != null) o.posted = true;
        return m("tourid", t.tourid);
    }

    private Object tripDemos(JsonObject p) {
        Guide g = guide(s(p, "guidephone", null));
        int start = Math.max(0, i(p, "start", 0));
        int length = i(p, "length", PAGE) > 0 ? i(p, "length", PAGE) : PAGE;
        JsonArray out = new JsonArray();
        for (int k = start; k < g.demos.size() && k < start + length; k++) out.add(g.demos.get(k));
        return m("trips", out, "total", g.demos.size());
    }

    // ================================================================== files

    synchronized String saveUpload(String filename, byte[] data) {
        String clean = filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = "up_" + (++seq) + "_" + clean;
        files.put(name, data);
        return base + "/files/" + name;
    }

    synchronized byte[] file(String name) {
        byte[] b = files.get(name);
        return b != null ? b : Uploads.generated(name);
    }

    synchronized void putOss(String key, byte[] data) {
        files.put("oss/" + key, data);
    }

    synchronized byte[] getOss(String key) {
        return files.get("oss/" + key);
    }

    synchronized String lastSms(String phone) {
        return lastSms.get(phone);
    }

    // ================================================================== guide-side controls

    synchronized Object control(String path, Map<String, String> a) {
        switch (path) {
            case "/stub/sms":
                return m("phone", a.get("phone"), "smscode", lastSms.get(a.get("phone")));
            case "/stub/order":
                return orderDump(order(a));
            case "/stub/order/start": {
                Order o = order(a);
                if (o.status != 1) throw new ApiError(ORDER_STATE, "order " + o.id + " is in status " + o.status);
                o.status = 2;
                o.starttime = now();
                if (a.containsKey("peoplecnt")) o.peoplecnt = Integer.parseInt(a.get("peoplecnt"));
                return orderDump(o);
            }
            case "/stub/order/end": {
                Order o = order(a);
                if (o.status != 2) throw new ApiError(ORDER_STATE, "order " + o.id + " is in status " + o.status);
                if (!a.containsKey("duration")) throw new ApiError(BAD_PARAM, "duration (seconds) missing");
                endOrder(o, Integer.parseInt(a.get("duration")),
                        a.containsKey("extrapay") ? Integer.parseInt(a.get("extrapay")) : 0);
                return orderDump(o);
            }
            case "/stub/order/cancel": {
                Order o = order(a);
                if (o.status != 1 && o.status != 2) throw new ApiError(ORDER_STATE, "order " + o.id + " is in status " + o.status);
                o.status = 0;
                o.guideCancelled = true;
                freeGuide(o);
                return orderDump(o);
            }
            case "/stub/charge/paid": {
                Order o = order(a);
                if (o.charges.isEmpty()) throw new ApiError(ORDER_STATE, "order " + o.id + " has no charge");
                JsonObject charge = o.charges.get(o.charges.size() - 1);
                charge.addProperty("paid", true);
                o.paid = true;
                o.paytype = "wx".equals(s(charge, "channel")) ? 1 : 2;
                for (JsonElement e : charge.getAsJsonObject("metadata").getAsJsonArray("couponlist")) {
                    for (Coupon c : o.coupons) {
                        if (c.id == e.getAsInt()) {
                            c.used = true;
                            c.orderid = o.id;
                        }
                    }
                }
                return orderDump(o);
            }
            case "/stub/guide/move": {
                Guide g = guide(a.get("phone"));
                if (a.containsKey("latitude")) g.lat = Double.parseDouble(a.get("latitude"));
                if (a.containsKey("longtitude")) g.lon = Double.parseDouble(a.get("longtitude"));
                if (a.containsKey("status")) g.status = Integer.parseInt(a.get("status"));
                return m("guide", guideInfo(g));
            }
            case "/stub/version": {
                // publishes a client version (the app's is its versionCode): newer ones make the app offer the update
                JsonObject v = seed.getAsJsonObject("client_version");
                if (!a.containsKey("version")) throw new ApiError(BAD_PARAM, "version missing");
                v.addProperty("version", String.valueOf(Integer.parseInt(a.get("version"))));
                v.addProperty("download", base + "/files/tourist-" + s(v, "version") + ".apk");
                if (a.containsKey("forceupdate")) v.addProperty("forceupdate", Integer.parseInt(a.get("forceupdate")));
                return m("version", v);
            }
            case "/stub/request":
                // the params the app last sent to an API path, e.g. path=/user/get_selection_guidelist
                return m("path", a.get("path"), "params", lastParams.get(a.get("path")));
            case "/stub/guide/trips": {
                // the guide publishes count more trip demos (copies of its first, numbered), for paging
                Guide g = guide(a.get("phone"));
                int count = Integer.parseInt(a.getOrDefault("count", "1"));
                for (int k = 0; k < count; k++) {
                    JsonObject t = g.demos.size() > 0 ? g.demos.get(0).getAsJsonObject().deepCopy() : new JsonObject();
                    t.addProperty("datetime", now());
                    t.addProperty("description", "行程示例 " + (g.demos.size() + 1));
                    if (!t.has("time")) t.addProperty("time", "2");
                    if (!t.has("cost")) t.addProperty("cost", "100");
                    if (!t.has("pic_list")) t.add("pic_list", new JsonArray());
                    g.demos.add(t);
                }
                return m("total", g.demos.size());
            }
            case "/stub/trips": {
                // tourists publish count more trips in placeid (copies of the newest there, numbered), for paging
                Integer placeid = Integer.valueOf(a.getOrDefault("placeid", "1"));
                int count = Integer.parseInt(a.getOrDefault("count", "1"));
                Trip from = null;
                for (Trip t : trips) if (placeid.equals(t.placeid) && (from == null || t.createtime.compareTo(from.createtime) > 0)) from = t;
                if (from == null) throw new ApiError(NOT_FOUND, "no trip in place " + placeid);
                for (int k = 0; k < count; k++) {
                    Trip t = new Trip();
                    t.tourid = String.valueOf(++seq);
                    t.phone = a.getOrDefault("phone", from.phone);
                    t.guidephone = from.guidephone;
                    t.orderid = "";
                    t.placeid = placeid;
                    t.placename = from.placename;
                    t.description = "游圈 " + t.tourid;
                    t.flag = "false";
                    t.level = "NORMAL";
                    t.url = "";
                    t.createtime = from.createtime;
                    t.piclist = from.piclist.deepCopy();
                    trips.add(t);
                }
                List<Trip> list = new ArrayList<>();
                for (Trip t : trips) if (placeid.equals(t.placeid)) list.add(t);
                return m("total", list.size());
            }
            case "/stub/message": {
                Msg m = new Msg();
                m.id = String.valueOf(++seq);
                m.title = a.containsKey("title") ? a.get("title") : "";
                m.content = a.containsKey("content") ? a.get("content") : "";
                m.datetime = now();
                m.imageurl = "";
                m.detailurl = "";
                m.msgtype = a.containsKey("msgtype") ? a.get("msgtype") : "USER";
                m.phone = a.get("phone");
                messages.add(m);
                return m("id", m.id, "datetime", m.datetime);
            }
            default:
                throw new ApiError(NOT_FOUND, "no such control: " + path);
        }
    }

    private Order order(Map<String, String> a) {
        Order o = orders.get(a.get("orderid"));
        if (o == null) throw new ApiError(NOT_FOUND, "no such order: " + a.get("orderid"));
        return o;
    }

    private Object orderDump(Order o) {
        Map<String, Object> m = m("order", orderInfo(o), "phone", o.phone, "paid", o.paid, "charges", o.charges);
        return m;
    }

    /** Charge: the tag's hourly price for the time taken, plus its safety pay per person, plus extra. */
    private void endOrder(Order o, int duration, int extrapay) {
        o.status = 3;
        o.duration = duration;
        o.servicepay = (int) Math.round(o.hourpay * duration / 3600.0);
        o.safetypay = o.safetyunit * o.peoplecnt;
        o.extrapay = extrapay;
        o.money = o.servicepay + o.safetypay + o.extrapay;
        Guide g = guides.get(o.guidephone);
        o.endPos = g.lat + "," + g.lon;
        freeGuide(o);
        // The best current red packet (type 0) and the best other coupon go with the order.
        Set<Integer> taken = new HashSet<>();
        for (Order other : orders.values()) {
            if (other != o && !other.paid) for (Coupon c : other.coupons) taken.add(c.id);
        }
        Coupon packet = null, coupon = null;
        for (Coupon c : coupons) {
            if (!c.phone.equals(o.phone) || !current(c) || taken.contains(c.id)) continue;
            if (c.type == 0) {
                if (packet == null || c.discount > packet.discount) packet = c;
            } else if (coupon == null || c.discount > coupon.discount) {
                coupon = c;
            }
        }
        o.coupons.clear();
        if (packet != null) o.coupons.add(packet);
        if (coupon != null) o.coupons.add(coupon);
        StubServer.log("order " + o.id + " ended: " + duration + " s, " + o.money + " cents");
    }

    // ================================================================== small helpers

    private static double score(int sum, int num) {
        return sum == 0 || num == 0 ? 5.0 : Math.round(sum * 10.0 / num) / 10.0;
    }

    /** The position a request sends (latitude/longtitude, as numbers or strings), or null when missing or 0,0. */
    private static double[] position(JsonObject p) {
        try {
            double lat = Double.parseDouble(s(p, "latitude", "0"));
            double lon = Double.parseDouble(s(p, "longtitude", "0"));
            return lat == 0 && lon == 0 ? null : new double[]{lat, lon};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static SimpleDateFormat fmt() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    static String now() {
        return fmt().format(new Date());
    }

    private static Date parse(String s) {
        try {
            return s == null || s.isEmpty() ? null : fmt().parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
        return map;
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String s(JsonObject o, String k) {
        return s(o, k, "");
    }

    private static String s(JsonObject o, String k, String def) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return def;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject o, String k, int def) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return def;
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    private static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }
}
