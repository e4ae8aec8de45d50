/*
 * Builds the request parameters for one page of route products and posts them through HttpApi.
 * Handling the response is left to the supplied callback. The user id and user flag are read from
 * preferences on every call.
 */
package com.android.gift.ebooking.product.route.api;

import android.content.Context;

import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StringUtils;
import com.alsaria.networksdk.RequestParams;

public class RouteProductListApi {

    public static void queryRouteProductList(Context context,
                                             HttpCallback callback,
                                             String productId,
                                             String categoryId,
                                             String subCategoryId,
                                             String productName,
                                             boolean cancelFlag,
                                             boolean saleFlag,
                                             int page) {
        RequestParams params = new RequestParams();
        // The preference key "userID" differs in case from the request field "userId". Both
        // identity fields are put without checking what the preference lookup returned.
        params.put("userId", PreferenceUtils.getStringOrNull(context, "userID"));
        params.put("userFlag", PreferenceUtils.getStringOrNull(context, "userFlag"));
        // Optional text filters go out only when non-empty, while categoryId is always put
        // whatever its value.
        if(!StringUtils.isEmpty(productId)) params.put("productId", productId);
        if(!StringUtils.isEmpty(productName)) params.put("productName", productName);
        params.put("categoryId", categoryId);
        if(!StringUtils.isEmpty(subCategoryId)) params.put("subCategoryId", subCategoryId);
        // Each flag is sent as "Y" only when true; a false flag leaves the field out entirely
        // instead of sending another value.
        if(cancelFlag) params.put("cancelFlag", "Y");
        if(saleFlag) params.put("saleFlag", "Y");
        params.put("page", page);
        // Page size is fixed at 10 and cannot be changed by callers. The presenter treats page 1
        // as a refresh.
        params.put("pageSize", 10);
        HttpApi.post(context, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.route.findRouteProductList", params, callback);
    }

}
