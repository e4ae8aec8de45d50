/*
 * Fetches the sellable goods of one product for the supplier saved in preferences, sending the
 * request through HttpApi.get.
 */
package com.android.gift.ebooking.network.hotel;

import android.content.Context;

import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.alsaria.networksdk.RequestParams;

/**
 * 通过供应商ID和商品ID查找一个可售卖商品
 */

public class SupplierGoodsApi {

    public static void loadSuppGoods(Context context, HttpCallback callback
            , String productId) {
        // supplierId is read from stored preferences, not passed in, so the request carries
        // whichever supplier id is saved on the device.
        RequestParams params = new RequestParams();
        params.put("productId", productId);
        params.put("supplierId", PreferenceUtils.getStringOrNull(context, "supplierId"));
        params.put("userFlag", PreferenceUtils.getStringOrNull(context, "userFlag"));
        String url ="https://api.travel-partner.example/cebk/router/rest.do?method=api.com.hotel.goods.findSuppGoodsBySupplier";
        HttpApi.get(context, url, params, callback);
    }
}
