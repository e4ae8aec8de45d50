/*
 * Stand-in for the app's backend, which can't be had: the hotel goods methods (products, goods,
 * room-status calendar and its edits) and the route methods (products, group time prices, price
 * changes and their audits), computed from Store's products and the request.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

final class Products {

    private Products() {
    }

    /** Route price fields per priceType: sale price, settlement price, lock-up flag, pending fields. */
    private static final String[][] PRICE_TYPES = {
            {"AUDIT", "auditPrice", "auditSettlementPrice", "isLockupAdult", "atAuditPrice", "atAuditSettlementPrice"},
            {"CHILD", "childPrice", "childSettlementPrice", "isLockupChild", "atChildPrice", "atChildSettlementPrice"},
            {"GRAP", "gapPrice", "grapSettlementPrice", "isLockupSingle", "atGapPrice", "atGrapSettlementPrice"}};

    /** Lays out the seed's daily time prices from today on. */
    static void layOut(Store store) {
        for (JsonObject goods : store.hotelGoods) {
            TreeMap<String, JsonObject> days = new TreeMap<String, JsonObject>();
            for (String day : days(goods.get("days").getAsInt())) {
                JsonObject price = Store.pick(goods, "suppGoodsId", "supplierId", "onsaleFlag", "stockFlag", "stockStatus", "stock");
                price.addProperty("specDate", day + " 00:00:00");
                price.add("initStock", goods.get("stock").deepCopy());
                days.put(day, price);
            }
            store.hotelPrices.put(Store.str(goods, "suppGoodsId"), days);
        }
        JsonObject overrides = store.seed.getAsJsonObject("routeTimePrices");
        for (JsonObject product : store.routeProducts) {
            String productId = Store.str(product, "productId");
            JsonObject template = Store.merge(store.seed.getAsJsonObject("routeTimePriceDefaults"),
                    overrides.has(productId) ? overrides.getAsJsonObject(productId) : new JsonObject());
            TreeMap<String, JsonObject> days = new TreeMap<String, JsonObject>();
            for (String day : days(template.get("days").getAsInt())) {
                JsonObject price = template.deepCopy();
                price.remove("days");
                price.addProperty("suppGoodsId", productId + "01");
                price.addProperty("supplierId", Store.str(product, "supplierId"));
                price.addProperty("specDate", day + " 00:00:00");
                price.add("initStock", template.get("stock").deepCopy());
                price.add("totalStock", template.get("stock").deepCopy());
                price.addProperty("timePriceId", productId + day.replace("-", ""));
                days.put(day, price);
            }
            store.routePrices.put(productId, days);
        }
    }

    private static List<String> days(int count) {
        List<String> days = new ArrayList<String>();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < count; i++) {
            days.add(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** Calendar.DAY_OF_WEEK (Sunday 1 .. Saturday 7) of a yyyy-MM-dd day, as the app's calendars number it. */
    private static int weekDay(String day) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));
        } catch (ParseException e) {
            return 0;
        }
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /** The stored days from start to end (each optional, yyyy-MM-dd), both included. */
    private static Collection<JsonObject> range(TreeMap<String, JsonObject> days, String start, String end) {
        if (days == null) {
            return new ArrayList<JsonObject>();
        }
        String from = start == null ? days.isEmpty() ? "" : days.firstKey() : start.substring(0, Math.min(10, start.length()));
        String to = end == null ? "9999-12-31" : end.substring(0, Math.min(10, end.length()));
        return from.compareTo(to) > 0 ? new ArrayList<JsonObject>() : days.subMap(from, true, to, true).values();
    }

    private static JsonObject listed(JsonArray list, String message) {
        return Store.ok(list, list.size() == 0 ? message : "");
    }

    // ---------------------------------------------------------------- hotel

    private static JsonObject hotelProduct(Store store, JsonObject user, String productId) {
        return Store.byField(Store.owned(store.hotelProducts, user, "20"), "productId", productId);
    }

    private static JsonObject hotelGoods(Store store, JsonObject user, String suppGoodsId) {
        JsonObject goods = Store.byField(store.hotelGoods, "suppGoodsId", suppGoodsId);
        return goods != null && hotelProduct(store, user, Store.str(goods, "productId")) != null ? goods : null;
    }

    static JsonObject hotelProducts(Store store, JsonObject user, Store.Req r) {
        if (!Store.allowed(user, "20")) {
            return Store.fail(0, "没有酒店产品权限");
        }
        String name = r.get("productName");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject product : Store.owned(store.hotelProducts, user, "20")) {
            if (name == null || Store.contains(product, name, "productName")) {
                found.add(Store.pick(product, "productId", "productName", "managerId", "auditStatus"));
            }
        }
        return Store.ok(Store.paged(found, r, "page", "ebkHotelProductVOs"), found.isEmpty() ? "没找到相应的产品" : "");
    }

    static JsonObject hotelGoods(Store store, JsonObject user, Store.Req r) {
        if (hotelProduct(store, user, r.get("productId")) == null) {
            return Store.fail(0, "产品不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject goods : store.hotelGoods) {
            if (Store.str(goods, "productId").equals(r.get("productId")) && r.same("supplierId", Store.str(goods, "supplierId"))) {
                list.add(Store.pick(goods, "suppGoodsId", "supplierId", "bu", "payTarget", "categoryId", "productId",
                        "goodsName", "branchName"));
            }
        }
        JsonObject data = new JsonObject();
        data.add("ebkHotelGoodsVOs", list);
        return Store.ok(data, list.size() == 0 ? "暂无数据" : "");
    }

    static JsonObject hotelTimePrices(Store store, JsonObject user, Store.Req r) {
        JsonObject goods = hotelGoods(store, user, r.get("suppGoodsId"));
        if (goods == null) {
            return Store.fail(0, "商品不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject price : range(store.hotelPrices.get(Store.str(goods, "suppGoodsId")), r.get("startDate"), r.get("endDate"))) {
            list.add(price.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("ebkHotelGoodsTimePriceVOs", list);
        return Store.ok(data, list.size() == 0 ? "该时间段没有房态" : "");
    }

    /**
     * Sets stock (isSetStock) and stock status (isSetStockStatus) of the goods' days from startDate
     * to endDate that fall on one of the weekDays.
     */
    static JsonObject editHotelTimePrice(Store store, JsonObject user, Store.Req r) {
        JsonObject goods = hotelGoods(store, user, r.get("suppGoodsId"));
        if (goods == null || !r.same("supplierId", Store.str(goods, "supplierId"))) {
            return Store.fail(0, "商品不存在");
        }
        boolean setStock = "Y".equals(r.get("isSetStock")), setStatus = "Y".equals(r.get("isSetStockStatus"));
        long stock = r.num("stock", -1);
        String status = r.get("stockStatus");
        if (setStock && stock < 0) {
            return Store.fail(0, "库存数量不正确");
        }
        if (setStatus && !"FULL".equals(status) && !"LESS".equals(status) && !"NORMAL".equals(status)) {
            return Store.fail(0, "房态不正确");
        }
        Set<Integer> weekDays = new HashSet<Integer>();
        for (String day : r.all("weekDays")) {
            weekDays.add(Integer.valueOf(day.trim()));
        }
        int changed = 0;
        for (JsonObject price : range(store.hotelPrices.get(Store.str(goods, "suppGoodsId")), r.get("startDate"), r.get("endDate"))) {
            if (!weekDays.isEmpty() && !weekDays.contains(weekDay(Store.str(price, "specDate").substring(0, 10)))) {
                continue;
            }
            if (r.get("stockFlag") != null) {
                price.addProperty("stockFlag", r.get("stockFlag"));
            }
            if (setStock) {
                price.addProperty("stock", stock);
                price.addProperty("initStock", stock);
            }
            if (setStatus) {
                price.addProperty("stockStatus", status);
            }
            changed++;
        }
        if (changed == 0) {
            return Store.fail(0, "所选日期没有可修改的房态");
        }
        return Store.ok(null, "已修改" + changed + "天的房态");
    }

    // ---------------------------------------------------------------- route

    private static JsonObject routeProduct(Store store, JsonObject user, String productId) {
        return Store.byField(Store.owned(store.routeProducts, user, "40"), "productId", productId);
    }

    static JsonObject routeProducts(Store store, JsonObject user, Store.Req r) {
        if (!Store.allowed(user, "40")) {
            return Store.fail(0, "没有线路产品权限");
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject product : Store.owned(store.routeProducts, user, "40")) {
            if ((r.get("productName") == null || Store.contains(product, r.get("productName"), "productName"))
                    && r.same("productId", Store.str(product, "productId"))
                    && r.same("categoryId", Store.str(product, "categoryId"))
                    && r.same("subCategoryId", Store.str(product, "subCategoryId"))
                    && (!"Y".equals(r.get("cancelFlag")) || "Y".equals(Store.str(product, "cancelFlag")))
                    && (!"Y".equals(r.get("saleFlag")) || "Y".equals(Store.str(product, "saleFlag")))) {
                found.add(product);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject product : Store.page(found, r.page("page"), (int) r.num("pageSize", 10))) {
            list.add(Store.pick(product, "productId", "productName", "bu", "cancelFlag", "saleFlag"));
        }
        return listed(list, "没有找到相应的产品");
    }

    /**
     * A day's time price as the app reads it: the cancel strategy as its label, and the prices of
     * changes still in audit (PROCESS) in the at* fields.
     */
    private static JsonObject view(Store store, String productId, String day, JsonObject price) {
        JsonObject view = price == null ? Store.obj("specDate", day + " 00:00:00") : price.deepCopy();
        String strategy = Store.str(view, "cancelStrategy");
        if ("UNRETREATANDCHANGE".equals(strategy)) {
            view.addProperty("cancelStrategy", "不退不改");
        } else if ("MANUALCHANGE".equals(strategy)) {
            view.addProperty("cancelStrategy", "人工退改");
        }
        view.addProperty("auitPriceHasFlag", false);
        for (JsonObject check : store.priceChecks) {
            if (!"PROCESS".equals(Store.str(check, "checkStatus")) || !Store.str(check, "productId").equals(productId)) {
                continue;
            }
            for (JsonElement element : check.getAsJsonArray("appVOList")) {
                JsonObject change = element.getAsJsonObject();
                for (String[] type : PRICE_TYPES) {
                    if (type[0].equals(Store.str(change, "priceType")) && Store.str(change, "specDate").startsWith(day)) {
                        view.addProperty(type[4], Store.str(change, "price").isEmpty() ? null : Store.str(change, "price"));
                        view.addProperty(type[5], Store.str(change, "settlementPrice").isEmpty() ? null : Store.str(change, "settlementPrice"));
                        view.addProperty("auitPriceHasFlag", true);
                    }
                }
            }
        }
        return view;
    }

    static JsonObject routeTimePrices(Store store, JsonObject user, Store.Req r) {
        if (routeProduct(store, user, r.get("productId")) == null) {
            return Store.fail(0, "产品不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject price : range(store.routePrices.get(r.get("productId")), r.get("beginDate"), r.get("endDate"))) {
            String day = Store.str(price, "specDate").substring(0, 10);
            list.add(view(store, r.get("productId"), day, price));
        }
        return listed(list, "该月没有团期");
    }

    static JsonObject auditPriceForDay(Store store, JsonObject user, Store.Req r) {
        String day = r.get("specDate");
        if (routeProduct(store, user, r.get("productId")) == null || day == null || day.length() < 10) {
            return Store.fail(0, "产品或日期不正确");
        }
        day = day.substring(0, 10);
        return Store.ok(view(store, r.get("productId"), day, store.routePrices.get(r.get("productId")).get(day)));
    }

    private static JsonObject saveFailed(String message) {
        JsonObject answer = Store.fail(0, message);
        answer.addProperty("success", false);
        return answer;
    }

    private static Long fen(String value) {
        return value == null || value.isEmpty() ? null : Long.valueOf(value);
    }

    /**
     * Saves a group day: sale flag, stock, booking time and cancel strategy at once; changed
     * prices (priceSettingFlag Y) go into a new audit (PROCESS) and show as pending until it ends.
     */
    static JsonObject saveRouteTimePrice(Store store, JsonObject user, Store.Req r) {
        JsonObject product = routeProduct(store, user, r.get("productId"));
        if (product == null) {
            return saveFailed("产品不存在");
        }
        String start = r.get("startDate"), end = r.get("endDate");
        List<JsonObject> days = new ArrayList<JsonObject>();
        for (JsonObject price : range(store.routePrices.get(r.get("productId")), start, end)) {
            String day = Store.str(price, "specDate").substring(0, 10);
            if (start == null || start.equals(end) || weekDay(day) == r.num("weekDay", 0)) {
                days.add(price);
            }
        }
        if (start == null || days.isEmpty()) {
            return saveFailed("所选日期没有团期");
        }
        for (String key : new String[]{"stock", "aheadBookTime", "auditPrice", "auditSettlementPrice", "childPrice",
                "childSettlementPrice", "gapPrice", "grapSettlementPrice"}) {
            if (r.get(key) != null && !r.get(key).matches("-?\\d{1,9}")) {
                return saveFailed("价格、库存或时间格式不正确");
            }
        }
        JsonArray changes = new JsonArray();
        for (JsonObject price : days) {
            if ("Y".equals(r.get("isSetPrice")) && r.get("onsaleFlag") != null) {
                price.addProperty("onsaleFlag", r.get("onsaleFlag"));
            }
            for (String[] type : "Y".equals(r.get("priceSettingFlag")) ? PRICE_TYPES : new String[0][]) {
                boolean locked = "Y".equals(r.get(type[3]));
                Long sale = locked ? null : fen(r.get(type[1])), settle = locked ? null : fen(r.get(type[2]));
                Long oldSale = fen(Store.str(price, type[1])), oldSettle = fen(Store.str(price, type[2]));
                if (!String.valueOf(sale).equals(String.valueOf(oldSale)) || !String.valueOf(settle).equals(String.valueOf(oldSettle))) {
                    JsonObject change = Store.obj("specDate", Store.str(price, "specDate"));
                    change.addProperty("priceType", type[0]);
                    change.addProperty("oldPrice", oldSale);
                    change.addProperty("price", sale);
                    change.addProperty("oldSettlementPrice", oldSettle);
                    change.addProperty("settlementPrice", settle);
                    changes.add(change);
                }
            }
            if ("Y".equals(r.get("isSetStock"))) {
                if (r.get("stockType") != null) {
                    price.addProperty("stockType", r.get("stockType"));
                }
                if (r.get("stock") != null) {
                    price.addProperty("stock", Integer.valueOf(r.get("stock")));
                    price.addProperty("totalStock", Integer.valueOf(r.get("stock")));
                }
                if (r.get("oversellFlag") != null) {
                    price.addProperty("oversellFlag", r.get("oversellFlag"));
                }
            }
            if ("Y".equals(r.get("isSetAheadBookTime")) && r.get("aheadBookTime") != null) {
                price.addProperty("aheadBookTime", Long.valueOf(r.get("aheadBookTime")));
            }
            if ("Y".equals(r.get("isSetCancelStrategy"))) {
                price.addProperty("cancelStrategy", r.get("cancelStrategy"));
            }
        }
        JsonObject data = new JsonObject();
        if (changes.size() > 0) {
            long id = 0;
            for (JsonObject check : store.priceChecks) {
                id = Math.max(id, check.get("priceChangeCkId").getAsLong());
            }
            JsonObject check = Store.obj("priceChangeCkId", id + 1);
            check.addProperty("supplierId", Store.str(user, "supplierId"));
            check.addProperty("productId", Long.valueOf(Store.str(product, "productId")));
            check.addProperty("productName", Store.str(product, "productName"));
            check.addProperty("routeTripName", Store.str(days.get(0), "routeName"));
            check.addProperty("checkStatus", "PROCESS");
            check.addProperty("changeObject", "价格变更");
            check.addProperty("createTime", Store.now());
            check.add("appVOList", changes);
            store.priceChecks.add(check);
            data.addProperty("priceChangeCkId", id + 1);
        }
        JsonObject answer = Store.ok(data, changes.size() > 0 ? "保存成功，价格变更待审核" : "保存成功");
        answer.addProperty("success", true);
        return answer;
    }

    private static JsonObject priceCheck(Store store, JsonObject user, String ckId) {
        return Store.byField(Store.owned(store.priceChecks, user, "40"), "priceChangeCkId", ckId);
    }

    static JsonObject priceCheckList(Store store, JsonObject user, Store.Req r) {
        if (!Store.allowed(user, "40")) {
            return Store.fail(0, "没有线路产品权限");
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject check : Store.owned(store.priceChecks, user, "40")) {
            if (r.same("ckId", Store.str(check, "priceChangeCkId")) && r.same("productId", Store.str(check, "productId"))
                    && (r.get("productName") == null || Store.contains(check, r.get("productName"), "productName"))) {
                found.add(Store.pick(check, "priceChangeCkId", "checkStatus", "productId", "productName", "changeObject", "createTime"));
            }
        }
        Store.sortDesc(found, "createTime");
        JsonObject data = Store.paged(found, r, "page", "ebkPriceChangeCkAppVOS");
        return Store.ok(data, data.getAsJsonArray("ebkPriceChangeCkAppVOS").size() == 0 ? "暂无审核记录" : "");
    }

    static JsonObject priceCheckDetail(Store store, JsonObject user, Store.Req r) {
        JsonObject check = priceCheck(store, user, r.get("ckId"));
        if (check == null) {
            return Store.fail(0, "未找到审核记录");
        }
        JsonObject detail = check.deepCopy();
        detail.remove("supplierId");
        return Store.ok(detail);
    }

    static JsonObject cancelPriceCheck(Store store, JsonObject user, Store.Req r) {
        JsonObject check = priceCheck(store, user, r.get("ckId"));
        if (check == null) {
            return Store.fail(0, "未找到审核记录");
        }
        if (!"PROCESS".equals(Store.str(check, "checkStatus"))) {
            return Store.fail(0, "只有待审核的记录可以取消");
        }
        check.addProperty("checkStatus", "CANCEL");
        check.addProperty("checkTime", Store.now());
        check.addProperty("checkUserName", Store.str(user, "userName"));
        check.addProperty("checkMemo", "供应商取消");
        return Store.ok(null, "已取消审核");
    }
}
