/*
 * Fetches a product's route time prices for a date range with a GET request, attaching the stored
 * user id and flag and a fixed version string. beginDate and endDate are sent exactly as given, so
 * the caller chooses their format and span; the month presenter passes one calendar month.
 */
package com.android.gift.ebooking.product.route.api;

import android.content.Context;

import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.alsaria.networksdk.RequestParams;

public class RouteTimePriceQueryApi {

    public static void queryRouteTimePrice(Context context, HttpCallback callback, String productId, String beginDate, String endDate) {
        RequestParams params = new RequestParams();
        params.put("userId", PreferenceUtils.getStringOrNull(context, "userID"));
        params.put("userFlag", PreferenceUtils.getStringOrNull(context, "userFlag"));
        params.put("version", "2.0.0");
        params.put("productId", productId);
        params.put("beginDate", beginDate);
        params.put("endDate", endDate);
        HttpApi.get(context, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.route.findRouteTimePriceByProductId", params, callback);

    }

}
