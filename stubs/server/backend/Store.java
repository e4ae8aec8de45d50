/*
 * Stand-in for the app's backend, which can't be had: the in-memory store, seeded from
 * stubs/server/data.json, and the dispatch on the request's method parameter. Accounts, sessions,
 * captchas, certify orders, announcements, feedback and versions are answered here; ticket
 * methods are in Tickets, hotel and route product methods in Products. Every answer is computed
 * from the store and the request; code 1 is success, message carries the error text.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class Store {

    /**
     * A request's parameters: the query string and the form body merged, URL-decoded; a repeated
     * key keeps every value.
     */
    public static class Req {
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

        void parse(String encoded) throws UnsupportedEncodingException {
            if (encoded == null) {
                return;
            }
            for (String pair : encoded.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!params.containsKey(key)) {
                    params.put(key, new ArrayList<String>());
                }
                params.get(key).add(value);
            }
        }

        /** The value, trimmed; null when absent or empty. */
        String get(String key) {
            List<String> values = params.get(key);
            if (values == null) {
                return null;
            }
            for (String value : values) {
                if (!value.trim().isEmpty()) {
                    return value.trim();
                }
            }
            return null;
        }

        List<String> all(String key) {
            List<String> values = params.get(key);
            return values == null ? new ArrayList<String>() : values;
        }

        /** True when the request doesn't filter on key, or its value equals actual. */
        boolean same(String key, String actual) {
            return get(key) == null || get(key).equals(actual);
        }

        long num(String key, long fallback) {
            try {
                return Long.parseLong(get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        int page(String key) {
            return (int) Math.max(1, num(key, 1));
        }
    }

    /** Thrown by user() when the request carries no logged-in user: answered with code -3. */
    static class Expired extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    static class Session {
        String userId;
        String captcha;
    }

    /** Certify category (parentCategoryId) to the permission that lists it. */
    static final Map<String, String> CATEGORY_PERMISSION = new HashMap<String, String>();

    static {
        CATEGORY_PERMISSION.put("1", "21");
        CATEGORY_PERMISSION.put("14", "41");
        CATEGORY_PERMISSION.put("5", "30");
    }

    JsonObject seed;
    List<JsonObject> users, certifies, ticketOrders, operateLogs, announcements, hotelProducts, hotelGoods,
            routeProducts, priceChecks;
    /** suppGoodsId, then yyyy-MM-dd, to the hotel day's time price. */
    Map<String, TreeMap<String, JsonObject>> hotelPrices;
    /** productId, then yyyy-MM-dd, to the route day's time price. */
    Map<String, TreeMap<String, JsonObject>> routePrices;
    Map<String, Session> sessions;
    List<JsonObject> feedback, devices;
    private final Random random = new SecureRandom();

    Store(String path) throws IOException {
        load(path);
    }

    /** (Re)reads the seed file and drops every change, session and captcha. */
    synchronized void load(String path) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(path), BackendServer.UTF_8);
        try {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        users = rows("users", null);
        certifies = new ArrayList<JsonObject>();
        for (JsonObject row : rows("certifies", null)) {
            certifies.add(merge(seed.getAsJsonObject("certifyDefaults").getAsJsonObject(str(row, "parentCategoryId")), row));
        }
        ticketOrders = rows("ticketOrders", "ticketOrderDefaults");
        for (JsonObject order : ticketOrders) {
            JsonArray items = new JsonArray();
            for (JsonElement item : order.getAsJsonArray("items")) {
                items.add(merge(seed.getAsJsonObject("ticketItemDefaults"), item.getAsJsonObject()));
            }
            order.add("items", items);
        }
        operateLogs = new ArrayList<JsonObject>();
        announcements = rows("announcements", null);
        hotelProducts = rows("hotelProducts", "hotelProductDefaults");
        hotelGoods = rows("hotelGoods", "hotelGoodsDefaults");
        routeProducts = rows("routeProducts", "routeProductDefaults");
        priceChecks = rows("priceChecks", null);
        hotelPrices = new HashMap<String, TreeMap<String, JsonObject>>();
        routePrices = new HashMap<String, TreeMap<String, JsonObject>>();
        Products.layOut(this);
        sessions = new HashMap<String, Session>();
        feedback = new ArrayList<JsonObject>();
        devices = new ArrayList<JsonObject>();
    }

    private List<JsonObject> rows(String key, String defaultsKey) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonObject defaults = defaultsKey == null ? new JsonObject() : seed.getAsJsonObject(defaultsKey);
        for (JsonElement row : seed.getAsJsonArray(key)) {
            list.add(merge(defaults, row.getAsJsonObject()));
        }
        return list;
    }

    /** A copy of defaults with the row's own fields laid over. */
    static JsonObject merge(JsonObject defaults, JsonObject row) {
        JsonObject merged = defaults == null ? new JsonObject() : defaults.deepCopy();
        for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
            merged.add(entry.getKey(), entry.getValue().deepCopy());
        }
        return merged;
    }

    // ---------------------------------------------------------------- accessors for tests

    /** The captcha code last drawn for a session, or null. */
    public synchronized String captcha(String sessionId) {
        Session session = sessions.get(sessionId);
        return session == null ? null : session.captcha;
    }

    /** Opens a session already logged in as userName (as a login would) and returns its id. */
    public synchronized String openSession(String userName) {
        String id = newSessionId();
        sessions.get(id).userId = str(byField(users, "userName", userName), "userId");
        return id;
    }

    /** The userId logged in on a session, or null when the session is unknown or logged out. */
    public synchronized String sessionUser(String sessionId) {
        Session session = sessions.get(sessionId);
        return session == null ? null : session.userId;
    }

    /** Changes the version offered by checkVersion (reset() puts back the seed's). */
    public synchronized void setLatestVersion(int versionCode, boolean forceUpdate, String updateUrl) {
        JsonObject latest = seed.getAsJsonObject("latestVersion");
        latest.addProperty("versionCode", versionCode);
        latest.addProperty("forceUpdate", forceUpdate);
        latest.addProperty("updateUrl", updateUrl);
    }

    /** The feedback kept so far (content, mobileNumber). */
    public synchronized List<JsonObject> feedback() {
        return copies(feedback);
    }

    /** The devices registered so far (userId, regId). */
    public synchronized List<JsonObject> devices() {
        return copies(devices);
    }

    /** A copy of the certify with this certifId (certifStatus, memo, confirm_user...), or null. */
    public synchronized JsonObject certify(String certifId) {
        JsonObject certify = byField(certifies, "certifId", certifId);
        return certify == null ? null : certify.deepCopy();
    }

    /** A copy of a route product's time price on one day (yyyy-MM-dd), or null. */
    public synchronized JsonObject routePrice(String productId, String day) {
        TreeMap<String, JsonObject> days = routePrices.get(productId);
        return days == null || days.get(day) == null ? null : days.get(day).deepCopy();
    }

    /** The price-change audits (priceChangeCkId, checkStatus, appVOList...), in store order. */
    public synchronized List<JsonObject> priceChecks() {
        return copies(priceChecks);
    }

    /** A copy of the hotel goods' time price on a day (yyyy-MM-dd), or null. */
    public synchronized JsonObject hotelPrice(String suppGoodsId, String day) {
        TreeMap<String, JsonObject> days = hotelPrices.get(suppGoodsId);
        return days == null || days.get(day) == null ? null : days.get(day).deepCopy();
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<JsonObject>();
        for (JsonObject row : list) {
            copy.add(row.deepCopy());
        }
        return copy;
    }

    synchronized JsonObject latestVersion() {
        return seed.getAsJsonObject("latestVersion").deepCopy();
    }

    // ---------------------------------------------------------------- dispatch

    /**
     * Answers one request: a JsonObject, or for the captcha the code (a String) to draw as PNG.
     */
    synchronized Object handle(Req r) {
        String method = String.valueOf(r.get("method"));
        try {
            switch (method) {
                case "api.com.ebk.getSessionId":
                    return ok(obj("lvsessionId", newSessionId()));
                case "api.com.ebk.createNewValidateCode":
                    return captchaCode(r);
                case "api.com.user.userLoginByUserNameAndPassword":
                    return login(r);
                case "api.com.ebk.user.logOut":
                    sessions.remove(String.valueOf(r.get("lvsessionid")));
                    return ok(null, "已退出登录");
                case "api.com.other.subSuggest":
                    return subSuggest(r);
                case "api.com.other.checkVersion":
                    return checkVersion(r);
                case "api.com.user.getUserAlertTimeByUserId":
                    return alertTime(user(r));
                case "api.com.user.setUserAlertTime":
                    return setAlertTime(user(r), r);
                case "api.com.ebk.initUserDevice":
                    return initDevice(user(r), r);
                case "api.com.certify.searchEbkCertifyCountByParams":
                    return certifyCount(user(r), r);
                case "api.com.certify.searchEbkCertifyByParams":
                    return certifyList(user(r), r);
                case "api.com.certify.findEbkCertifyByOrderIdAndCertifyId":
                    return certifyDetail(user(r), r);
                case "api.com.certify.updateEbkCertifyStatus":
                    return updateCertify(user(r), r);
                case "api.com.announcement.getEbkAnnouncementCount":
                    user(r);
                    return ok(obj("totalNum", announcements.size()));
                case "api.com.announcement.getEbkAnnouncementListPrams":
                    user(r);
                    return announcementList(r);
                case "api.com.announcement.getEbkAnnouncementById":
                    user(r);
                    return announcement(r);
                case "api.com.ticket.order.findPassList":
                    return Tickets.findPassList(this, user(r), r);
                case "api.com.ticket.order.findPassDetail":
                    return Tickets.findPassDetail(this, user(r), r);
                case "api.com.ticket.order.pass":
                    return Tickets.pass(this, user(r), r);
                case "api.com.ticket.order.queryOrder":
                    return Tickets.queryOrder(this, user(r), r);
                case "api.com.ticket.order.getOrderDetail":
                    return Tickets.orderDetail(this, user(r), r);
                case "api.com.ticket.order.queryOperateLog":
                    return Tickets.operateLog(this, user(r), r);
                case "api.com.hotel.goods.findHotelProductList":
                    return Products.hotelProducts(this, user(r), r);
                case "api.com.hotel.goods.findSuppGoodsBySupplier":
                    return Products.hotelGoods(this, user(r), r);
                case "api.com.hotel.goods.findGoodsTimePrice":
                    return Products.hotelTimePrices(this, user(r), r);
                case "api.com.hotel.goods.ebkEditSuppGoodsTimePrice":
                    return Products.editHotelTimePrice(this, user(r), r);
                case "api.com.route.findRouteProductList":
                    return Products.routeProducts(this, user(r), r);
                case "api.com.route.findRouteTimePriceByProductId":
                    return Products.routeTimePrices(this, user(r), r);
                case "api.com.route.getAuditTimePriceForOneDay":
                    return Products.auditPriceForDay(this, user(r), r);
                case "api.com.route.saveRouteTimePrice":
                    return Products.saveRouteTimePrice(this, user(r), r);
                case "api.com.route.getTimePriceCkList":
                    return Products.priceCheckList(this, user(r), r);
                case "api.com.route.getTimePriceCkDetailListByCkId":
                    return Products.priceCheckDetail(this, user(r), r);
                case "api.com.route.cancelTimePriceCk":
                    return Products.cancelPriceCheck(this, user(r), r);
                default:
                    return fail(-1, "未知的接口：" + method);
            }
        } catch (Expired e) {
            return fail(-3, "登录已失效，请重新登录");
        }
    }

    /**
     * The user logged in on the request's session (lvsessionid); none, or an unknown or logged-out
     * session, means expired.
     */
    JsonObject user(Req r) {
        Session session = sessions.get(String.valueOf(r.get("lvsessionid")));
        JsonObject user = session == null ? null : byField(users, "userId", session.userId);
        if (user == null || !"Y".equals(str(user, "flag"))) {
            throw new Expired();
        }
        return user;
    }

    /** The rows of the user's supplier; none without the permission. */
    static List<JsonObject> owned(List<JsonObject> rows, JsonObject user, String permissionId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (allowed(user, permissionId)) {
            for (JsonObject row : rows) {
                if (str(row, "supplierId").equals(str(user, "supplierId"))) {
                    list.add(row);
                }
            }
        }
        return list;
    }

    static boolean allowed(JsonObject user, String permissionId) {
        if ("Y".equals(str(user, "adminFlag"))) {
            return true;
        }
        for (JsonElement permission : user.getAsJsonArray("ebkPermission")) {
            if (permission.getAsJsonObject().get("permissionId").getAsString().equals(permissionId)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- account

    private String newSessionId() {
        String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(id, new Session());
        return id;
    }

    /** A new 4-digit code for the request's session; the server keeps it for the login check. */
    private Object captchaCode(Req r) {
        Session session = sessions.get(String.valueOf(r.get("lvsessionid")));
        if (session == null) {
            return fail(0, "会话不存在，请重新获取");
        }
        session.captcha = String.valueOf(1000 + random.nextInt(9000));
        return session.captcha;
    }

    private JsonObject login(Req r) {
        Session session = sessions.get(String.valueOf(r.get("lvsessionid")));
        if (session == null) {
            return fail(0, "会话已过期，请刷新验证码");
        }
        String code = session.captcha;
        // A code answers one attempt only.
        session.captcha = null;
        if (code == null || !code.equals(r.get("validateCode"))) {
            return fail(0, "验证码错误");
        }
        JsonObject user = byField(users, "userName", r.get("userName"));
        if (user == null || !str(user, "password").equals(r.get("password"))) {
            return fail(0, "用户名或密码错误");
        }
        if ("Y".equals(str(user, "flag"))) {
            session.userId = str(user, "userId");
        }
        JsonObject model = pick(user, "userId", "userFlag", "name", "flag", "adminFlag", "containName", "supplierId",
                "ebkSupplierGroupIds", "ebkPermission", "ebkUserElement");
        return ok(model, "Y".equals(str(user, "flag")) ? "登录成功" : "账号已停用");
    }

    private JsonObject alertTime(JsonObject user) {
        JsonObject userAlertTime = obj("alertType", str(user, "alertType"));
        userAlertTime.add("startTime", user.get("startTime"));
        userAlertTime.add("endTime", user.get("endTime"));
        JsonObject data = obj("success", true);
        data.add("userAlertTimeVo", userAlertTime);
        return ok(data);
    }

    private JsonObject setAlertTime(JsonObject user, Req r) {
        String type = r.get("alertType");
        long start = r.num("startTime", -1), end = r.num("endTime", -1);
        if ("ALL".equals(type)) {
            user.addProperty("alertType", "ALL");
            user.add("startTime", JsonNull.INSTANCE);
            user.add("endTime", JsonNull.INSTANCE);
        } else if ("RANGE".equals(type) && start >= 0 && start < end && end <= 24) {
            user.addProperty("alertType", "RANGE");
            user.addProperty("startTime", String.valueOf(start));
            user.addProperty("endTime", String.valueOf(end));
        } else {
            return ok(obj("success", false), "提醒时间不正确");
        }
        return ok(obj("success", true), "设置成功");
    }

    private JsonObject initDevice(JsonObject user, Req r) {
        String regId = r.get("regId");
        if (regId == null) {
            return fail(0, "设备号为空");
        }
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (regId.equals(str(devices.get(i), "regId"))) {
                devices.remove(i);
            }
        }
        JsonObject device = obj("userId", str(user, "userId"));
        device.addProperty("regId", regId);
        devices.add(device);
        return ok(null, "设备已登记");
    }

    // ---------------------------------------------------------------- certify orders

    /** The user's certifies of the allowed categories, newest application first. */
    private List<JsonObject> certifiesOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject certify : certifies) {
            if (str(certify, "supplierId").equals(str(user, "supplierId"))
                    && allowed(user, CATEGORY_PERMISSION.get(str(certify, "parentCategoryId")))) {
                list.add(certify);
            }
        }
        sortDesc(list, "applyTime");
        return list;
    }

    private JsonObject certifyCount(JsonObject user, Req r) {
        String category = r.get("categoryId");
        if (!CATEGORY_PERMISSION.containsKey(category) || !allowed(user, CATEGORY_PERMISSION.get(category))) {
            return fail(0, "没有该品类的权限");
        }
        int count = 0;
        for (JsonObject certify : certifiesOf(user)) {
            if (category.equals(str(certify, "parentCategoryId")) && "CREATE".equals(str(certify, "certifStatus"))) {
                count++;
            }
        }
        return ok(obj("count", count));
    }

    private JsonObject certifyList(JsonObject user, Req r) {
        String input = r.get("input");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject certify : certifiesOf(user)) {
            if (r.same("categoryId", str(certify, "parentCategoryId")) && r.same("certifyStatus", str(certify, "certifStatus"))
                    && (input == null || input.equals(str(certify, "orderId")) || input.equals(str(certify, "certifId"))
                    || contains(certify, input, "productName", "contactName", "contactMobile"))
                    && inRange(str(certify, "applyTime"), r.get("startCreateTime"), r.get("endCreateTime"))
                    && inRange(str(certify, "visitDate"), r.get("startVisitTime"), r.get("endVisitTime"))) {
                found.add(certify);
            }
        }
        int page = r.page("page"), size = (int) r.num("pageSize", 10);
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (JsonObject certify : page(found, page, size)) {
            if (group == null || !str(group, "orderId").equals(str(certify, "orderId"))) {
                group = obj("orderId", str(certify, "orderId"));
                group.add("ebkCertifAPPs", new JsonArray());
                groups.add(group);
            }
            JsonObject item = pick(certify, "orderId", "certifId", "certifStatus", "applyTime", "productName",
                    "suppGoodsName", "certifTypeNameCN");
            item.addProperty("parentCategoryId", certify.get("parentCategoryId").getAsInt());
            group.getAsJsonArray("ebkCertifAPPs").add(item);
        }
        JsonObject data = obj("hasNextPage", hasNext(found, page, size));
        data.add("ebkCertifAppResponseList", groups);
        return ok(data);
    }

    private JsonObject findCertify(JsonObject user, Req r) {
        for (JsonObject certify : certifiesOf(user)) {
            if (str(certify, "certifId").equals(r.get("certifId")) && r.same("orderId", str(certify, "orderId"))) {
                return certify;
            }
        }
        return null;
    }

    private JsonObject certifyDetail(JsonObject user, Req r) {
        JsonObject certify = findCertify(user, r);
        if (certify == null) {
            return fail(0, "未找到该确认单");
        }
        JsonObject detail = certify.deepCopy();
        detail.remove("supplierId");
        detail.addProperty("parentCategoryId", str(certify, "parentCategoryId"));
        return ok(detail);
    }

    private JsonObject updateCertify(JsonObject user, Req r) {
        JsonObject certify = findCertify(user, r);
        String status = r.get("certifStatus");
        if (certify == null) {
            return fail(0, "未找到该确认单");
        }
        if (!"ACCEPT".equals(status) && !"REJECT".equals(status)) {
            return fail(0, "确认状态不正确");
        }
        if (!"CREATE".equals(str(certify, "certifStatus"))) {
            return fail(0, "该确认单已处理，请刷新后查看");
        }
        String operator = r.get("userName");
        certify.addProperty("certifStatus", status);
        certify.addProperty("memo", r.get("memo") == null ? "" : r.get("memo"));
        certify.addProperty("confirm_user", operator == null || "null".equals(operator) ? str(user, "userName") : operator);
        certify.addProperty("comfirm_time", now());
        return ok(null, "ACCEPT".equals(status) ? "已接受" : "已拒绝");
    }

    // ---------------------------------------------------------------- announcements

    /** Newest first; the app keeps which ones were read and compares its count with totalNum. */
    private JsonObject announcementList(Req r) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonObject announcement : announcements) {
            all.add(pick(announcement, "announcementId", "title", "beginDate", "content"));
        }
        sortDesc(all, "beginDate");
        return ok(paged(all, r, "currentPage", "list"));
    }

    private JsonObject announcement(Req r) {
        JsonObject announcement = byField(announcements, "announcementId", r.get("announcementId"));
        if (announcement == null) {
            return fail(0, "公告不存在");
        }
        JsonObject message = pick(announcement, "announcementId", "title", "content");
        message.addProperty("beginTime", str(announcement, "beginDate"));
        JsonObject data = new JsonObject();
        data.add("ebkAnnouncementAPP", message);
        return ok(data);
    }

    // ---------------------------------------------------------------- other

    private JsonObject subSuggest(Req r) {
        String content = r.params.containsKey("content") ? r.params.get("content").get(0) : "";
        String mobile = r.get("mobileNumber");
        if (content.trim().length() < 5 || content.length() > 500) {
            return fail(0, "反馈内容需为5到500个字");
        }
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(0, "手机号码不正确");
        }
        JsonObject kept = obj("content", content);
        kept.addProperty("mobileNumber", mobile);
        feedback.add(kept);
        return ok(null, "感谢您的反馈");
    }

    private JsonObject checkVersion(Req r) {
        JsonObject latest = seed.getAsJsonObject("latestVersion");
        boolean newer = latest.get("versionCode").getAsLong() > r.num("lvversionCode", 0);
        JsonObject data = obj("hasNewVersion", newer);
        data.addProperty("forceUpdate", newer && latest.get("forceUpdate").getAsBoolean());
        for (String key : new String[]{"updateUrl", "title", "content"}) {
            data.add(key, latest.get(key).deepCopy());
        }
        return ok(data, newer ? "发现新版本" : "当前为最新版本");
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject ok(JsonElement data) {
        return ok(data, "");
    }

    static JsonObject ok(JsonElement data, String message) {
        JsonObject answer = obj("code", 1);
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    static JsonObject fail(int code, String message) {
        JsonObject answer = obj("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    static JsonObject obj(String key, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof Number) {
            object.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            object.addProperty(key, (Boolean) value);
        } else {
            object.addProperty(key, (String) value);
        }
        return object;
    }

    /** A field as text ("" when absent or null). */
    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject picked = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                picked.add(key, from.get(key).deepCopy());
            }
        }
        return picked;
    }

    static JsonObject byField(List<JsonObject> list, String key, String value) {
        for (JsonObject row : list) {
            if (value != null && value.equals(str(row, key))) {
                return row;
            }
        }
        return null;
    }

    static boolean contains(JsonObject row, String text, String... keys) {
        for (String key : keys) {
            if (str(row, key).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the date part (yyyy-MM-dd) of value lies within the given bounds (each optional). */
    static boolean inRange(String value, String from, String to) {
        String day = value.length() >= 10 ? value.substring(0, 10) : value;
        return (from == null || (!day.isEmpty() && day.compareTo(from) >= 0))
                && (to == null || (!day.isEmpty() && day.compareTo(to) <= 0));
    }

    static void sortDesc(List<JsonObject> list, final String key) {
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return str(b, key).compareTo(str(a, key));
            }
        });
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static boolean hasNext(List<?> all, int page, int size) {
        return (long) page * size < all.size();
    }

    /**
     * The page of rows the request asks for (pageKey, pageSize 10 unless given) under listKey, with
     * hasNextPage.
     */
    static JsonObject paged(List<JsonObject> rows, Req r, String pageKey, String listKey) {
        int page = r.page(pageKey), size = (int) r.num("pageSize", 10);
        JsonArray list = new JsonArray();
        for (JsonObject row : page(rows, page, size)) {
            list.add(row);
        }
        JsonObject data = obj("hasNextPage", hasNext(rows, page, size));
        data.add(listKey, list);
        return data;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
