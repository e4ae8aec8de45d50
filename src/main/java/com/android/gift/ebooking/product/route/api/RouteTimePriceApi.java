/*
 * Sends an edited route time-price record by copying each field of a CommitRouteTimePriceBean into
 * request parameters and posting them. Two values are shaped on the way: stock fields are included
 * only for certain stock types, and the cancellation label is turned into a server code by
 * mapCancelStrategy. The caller's HttpCallback gets the raw response.
 */
package com.android.gift.ebooking.product.route.api;

import android.content.Context;

import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.product.route.bean.CommitRouteTimePriceBean;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.alsaria.networksdk.RequestParams;

public class RouteTimePriceApi {

    /**
     * Maps the two display labels 不退不改 and 人工退改 to UNRETREATANDCHANGE and MANUALCHANGE. Any other
     * text, null included, yields null without throwing, because equals is called on the literal.
     */
    private static String mapCancelStrategy(String string) {
        if ("不退不改".equals(string)) {
            return "UNRETREATANDCHANGE";
        } else if ("人工退改".equals(string)) {
            return "MANUALCHANGE";
        }
        return null;
    }

    public static void saveRouteTimePrice(Context context,
                                          String categoryCode,
                                          CommitRouteTimePriceBean model,
                                          HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("version", "2.0.0");
        params.put("categoryCode", categoryCode);
        params.put("productId", model.productId);
        params.put("startDate", model.startDate);
        params.put("endDate", model.endDate);
        params.put("weekDay", model.weekDay);
        params.put("onsaleFlag", model.onsaleFlag);
        params.put("isLockupAdult", model.isLockupAdult);
        params.put("auditPrice", model.auditPrice);
        params.put("auditSettlementPrice", model.auditSettlementPrice);
        params.put("isLockupChild", model.isLockupChild);
        params.put("childPrice", model.childPrice);
        params.put("childSettlementPrice", model.childSettlementPrice);
        params.put("isLockupSingle", model.isLockupSingle);
        params.put("gapPrice", model.gapPrice);
        params.put("grapSettlementPrice", model.grapSettlementPrice);
        params.put("stockType", model.stockType);
        // Stock count and oversell flag are added only for the INQUIRE_WITH_STOCK or CONTROL stock
        // types. For any other stockType, including null, both fields are omitted.
        if ("INQUIRE_WITH_STOCK".equals(model.stockType) || "CONTROL".equals(model.stockType)) {
            params.put("stock", model.stock);
            params.put("oversellFlag", model.oversellFlag);
        }
        params.put("aheadBookTime", model.aheadBookTime);
        // The model keeps the display label, and only the mapped code goes into the request.
        params.put("cancelStrategy", mapCancelStrategy(model.cancelStrategy));
        params.put("bookLimitType", model.bookLimitType);
        params.put("isSetPrice", model.isSetPrice);
        params.put("priceSettingFlag", model.priceSettingFlag);
        params.put("isSetStock", model.isSetStock);
        params.put("isSetAheadBookTime", model.isSetAheadBookTime);
        params.put("isSetCancelStrategy", model.isSetCancelStrategy);
        // Identity fields come from stored preferences at send time, not from the bean.
        params.put("userFlag", PreferenceUtils.getStringOrNull(context, "userFlag"));
        params.put("userId", PreferenceUtils.getStringOrNull(context, "userID"));
        HttpApi.post(context, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.route.saveRouteTimePrice", params, callback);

    }

}
