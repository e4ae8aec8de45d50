/*
 * Stand-in for the app's backend, which can't be had: the ticket methods (pass lists and details,
 * passing tickets, the ticket order query and the operation log), computed from Store's ticket
 * orders and the request.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Tickets {

    private Tickets() {
    }

    /** The user's ticket orders; passing and querying tickets need permission 30. */
    private static List<JsonObject> orders(Store store, JsonObject user) {
        return Store.owned(store.ticketOrders, user, "30");
    }

    private static List<JsonObject> items(JsonObject order) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement item : order.getAsJsonArray("items")) {
            list.add(item.getAsJsonObject());
        }
        return list;
    }

    private static int left(JsonObject item) {
        return item.get("quantity").getAsInt() - item.get("actualQuantity").getAsInt();
    }

    /** Y all used, N none used, P partly used. */
    private static String performFlag(List<JsonObject> items) {
        int used = 0, total = 0;
        for (JsonObject item : items) {
            used += item.get("actualQuantity").getAsInt();
            total += item.get("quantity").getAsInt();
        }
        return used == 0 ? "N" : used >= total ? "Y" : "P";
    }

    /** The order holding the item with this id (the user's only), as {order, item}; or null. */
    private static JsonObject[] find(Store store, JsonObject user, String orderItemId) {
        for (JsonObject order : orders(store, user)) {
            for (JsonObject item : items(order)) {
                if (Store.str(item, "orderItemId").equals(orderItemId)) {
                    return new JsonObject[]{order, item};
                }
            }
        }
        return null;
    }

    private static JsonObject detail(JsonObject order, JsonObject item) {
        JsonObject detail = Store.pick(order, "orderId", "fullName", "paymentStatus", "paymentTarget", "productName",
                "bookingRemark", "ebkOrdAddressVo", "playUserInfoList");
        for (String key : new String[]{"orderItemId", "suppGoodsName", "itemVisitTime", "effectiveTime", "quantity",
                "actualQuantity", "adult", "child", "price", "currencyCode"}) {
            detail.add(key, item.get(key).deepCopy());
        }
        detail.addProperty("otpVisitTime", Store.str(item, "itemVisitTime"));
        detail.addProperty("performTime", Store.str(item, "performTime"));
        detail.add("totalPrice", item.get("price").deepCopy());
        String flag = performFlag(Collections.singletonList(item));
        detail.addProperty("performStatus", "Y".equals(flag) ? "PERFORM" : "N".equals(flag) ? "UNPERFORM" : "PART_PERFORM");
        return detail;
    }

    /**
     * Orders still to pass (NORMAL, tickets left) whose order id, contact name, mobile or
     * passport code (whole, or its 6 digits) is the input; one row per order; none is code 0.
     */
    static JsonObject findPassList(Store store, JsonObject user, Store.Req r) {
        String input = r.get("input");
        if (input == null) {
            return Store.fail(0, "请输入订单号、取票人、手机号或辅助码");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject order : orders(store, user)) {
            String code = Store.str(order, "passportCode");
            boolean match = input.equals(Store.str(order, "orderId")) || input.equals(Store.str(order, "mobile"))
                    || input.equals(Store.str(order, "fullName")) || input.equalsIgnoreCase(code)
                    || (code.length() >= 10 && input.equals(code.substring(4, 10)));
            List<JsonObject> open = new ArrayList<JsonObject>();
            for (JsonObject item : items(order)) {
                if (left(item) > 0) {
                    open.add(item);
                }
            }
            if (!match || !"NORMAL".equals(Store.str(order, "orderStatus")) || open.isEmpty()) {
                continue;
            }
            JsonObject row = Store.pick(order, "orderId", "productName", "paymentTarget", "orderStatus", "fullName");
            JsonObject first = open.get(0);
            row.add("orderItemId", first.get("orderItemId").deepCopy());
            row.add("itemVisitTime", first.get("itemVisitTime").deepCopy());
            row.add("adult", first.get("adult").deepCopy());
            row.add("child", first.get("child").deepCopy());
            JsonArray ids = new JsonArray(), lefts = new JsonArray();
            int quantity = 0, leftQuantity = 0;
            for (JsonObject item : open) {
                ids.add(item.get("orderItemId").getAsLong());
                lefts.add(left(item));
                quantity += item.get("quantity").getAsInt();
                leftQuantity += left(item);
            }
            row.add("orderItemIdList", ids);
            row.add("leftQuantities", lefts);
            row.addProperty("quantity", quantity);
            row.addProperty("leftQuantity", leftQuantity);
            row.addProperty("performTimeFlag", performFlag(items(order)));
            rows.add(row);
        }
        return found(rows, r, "订单已使用或已取消");
    }

    /** A page of the rows found; none is code 0 with the message. */
    private static JsonObject found(List<JsonObject> rows, Store.Req r, String none) {
        return rows.isEmpty() ? Store.fail(0, none) : Store.ok(Store.paged(rows, r, "page", "ebkClientOrderSearchVoList"));
    }

    /** The pass details of the items "id,id," in that order. */
    static JsonObject findPassDetail(Store store, JsonObject user, Store.Req r) {
        JsonArray list = new JsonArray();
        for (String id : String.valueOf(r.get("orderItemIds")).split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            JsonObject[] found = find(store, user, id.trim());
            if (found == null) {
                return Store.fail(0, "订单不存在：" + id);
            }
            JsonObject detail = detail(found[0], found[1]);
            // The pass screen reads price as the unit price, beside totalPrice.
            detail.addProperty("price", found[1].get("price").getAsLong() / found[1].get("quantity").getAsInt());
            list.add(detail);
        }
        if (list.size() == 0) {
            return Store.fail(0, "请选择订单");
        }
        JsonObject data = new JsonObject();
        data.add("ebkOrderPassDetailVoList", list);
        return Store.ok(data);
    }

    private static JsonObject passResult(boolean success, String message) {
        JsonObject data = Store.obj("result", success ? "SUCCESS" : "FAIL");
        data.addProperty("message", message);
        return Store.ok(data, message);
    }

    /**
     * Uses up actualQuantity tickets of the item (and moves its visit day when newVisitTime
     * differs), logs it, and completes the order once nothing is left.
     */
    static JsonObject pass(Store store, JsonObject user, Store.Req r) {
        JsonObject[] found = find(store, user, r.get("orderItemId"));
        if (found == null || !r.same("orderId", Store.str(found[0], "orderId"))) {
            return Store.fail(0, "订单不存在");
        }
        JsonObject order = found[0], item = found[1];
        long count = r.num("actualQuantity", 0), known = r.num("oldActualQuantity", -1);
        if (!"NORMAL".equals(Store.str(order, "orderStatus"))) {
            return passResult(false, "订单已完成或已取消，不能通关");
        }
        if (known != -1 && known != left(item)) {
            return passResult(false, "订单已变更，请刷新后重试");
        }
        if (count < 1 || count > left(item)) {
            return passResult(false, "通关数量不正确，剩余" + left(item) + "张");
        }
        String content = "通关" + count + "张";
        String day = r.get("newVisitTime");
        if (day != null && day.matches("\\d{4}-\\d{2}-\\d{2}") && !Store.str(item, "itemVisitTime").startsWith(day)) {
            content += "，游玩日期由" + Store.str(item, "itemVisitTime").substring(0, 10) + "改为" + day;
            item.addProperty("itemVisitTime", day + " 00:00:00");
        }
        item.addProperty("actualQuantity", item.get("actualQuantity").getAsInt() + count);
        item.addProperty("performTime", Store.now());
        if ("Y".equals(performFlag(items(order)))) {
            order.addProperty("orderStatus", "COMPLETE");
        }
        JsonObject log = Store.obj("orderItemId", item.get("orderItemId").getAsLong());
        log.addProperty("operateTime", Store.now());
        log.addProperty("operator", Store.str(user, "userName"));
        log.addProperty("operateContent", content);
        log.addProperty("memo", "");
        store.operateLogs.add(log);
        return passResult(true, "成功通关" + count + "张");
    }

    /**
     * Ticket order items matching the form's keyword, dates and filters; one row per item; none
     * is code 0.
     */
    static JsonObject queryOrder(Store store, JsonObject user, Store.Req r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject order : orders(store, user)) {
            for (JsonObject item : items(order)) {
                String flag = performFlag(Collections.singletonList(item));
                if (r.same("orderId", Store.str(order, "orderId"))
                        && (r.get("productName") == null || Store.contains(order, r.get("productName"), "productName")
                        || Store.contains(item, r.get("productName"), "suppGoodsName"))
                        && (r.get("passportCode") == null || r.get("passportCode").equalsIgnoreCase(Store.str(order, "passportCode")))
                        && r.same("mobile", Store.str(order, "mobile"))
                        && (r.get("fullName") == null || Store.contains(order, r.get("fullName"), "fullName"))
                        && Store.inRange(Store.str(item, "itemVisitTime"), r.get("startItemVisitTime"), r.get("endItemVisitTime"))
                        && Store.inRange(Store.str(item, "performTime"), r.get("startPerformTime"), r.get("endPerformTime"))
                        && r.same("orderStatus", Store.str(order, "orderStatus"))
                        && r.same("performTimeFlag", flag)
                        && r.same("paymentTarget", Store.str(order, "paymentTarget"))) {
                    JsonObject row = Store.pick(order, "orderId", "productName", "fullName", "paymentTarget", "orderStatus");
                    for (String key : new String[]{"orderItemId", "itemVisitTime", "quantity"}) {
                        row.add(key, item.get(key).deepCopy());
                    }
                    row.addProperty("performTimeFlag", flag);
                    rows.add(row);
                }
            }
        }
        return found(rows, r, "没有找到相应的结果");
    }

    static JsonObject orderDetail(Store store, JsonObject user, Store.Req r) {
        JsonObject[] found = find(store, user, r.get("orderItemId"));
        if (found == null || !r.same("orderId", Store.str(found[0], "orderId"))) {
            return Store.fail(0, "订单不存在");
        }
        return Store.ok(detail(found[0], found[1]));
    }

    /** The log entries of the items "id,id," (the user's only), newest first, paged by curPage. */
    static JsonObject operateLog(Store store, JsonObject user, Store.Req r) {
        List<String> ids = new ArrayList<String>();
        for (String id : String.valueOf(r.get("orderItemIds")).split(",")) {
            if (find(store, user, id.trim()) != null) {
                ids.add(id.trim());
            }
        }
        List<JsonObject> logs = new ArrayList<JsonObject>();
        for (int i = store.operateLogs.size() - 1; i >= 0; i--) {
            if (ids.contains(Store.str(store.operateLogs.get(i), "orderItemId"))) {
                logs.add(store.operateLogs.get(i));
            }
        }
        Store.sortDesc(logs, "operateTime");
        int page = r.page("curPage"), size = (int) r.num("pageSize", 10);
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (JsonObject log : Store.page(logs, page, size)) {
            if (group == null || !Store.str(group, "orderItemId").equals(Store.str(log, "orderItemId"))) {
                group = Store.obj("orderItemId", log.get("orderItemId").getAsLong());
                group.add("orderOperationLogList", new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray("orderOperationLogList").add(Store.pick(log, "memo", "operateContent", "operateTime", "operator"));
        }
        JsonObject data = new JsonObject();
        data.add("orderOperationLogVOList", groups);
        return Store.ok(data);
    }
}
