/*
 * Requests one page of the hotel product list, optionally filtered by product name, from the same
 * findHotelProductList method. Both entry points add the stored userID and userFlag and a fixed
 * page size of 10. They differ only in whether productName is sent.
 */
package com.android.gift.ebooking.network.hotel;

import android.content.Context;

import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.alsaria.networksdk.RequestParams;

/**
 *
 * 酒店产品列表请求 (含搜索)
 */

public class HotelProductApi {
    /**
     *
     * @param productName   产品名
     * @param page  页数
     */
    public static void loadHotelProductsByName(Context context, HttpCallback callback
            , String productName, int page){
        // The page number is sent exactly as given; HotelProductListPresenter treats page 1 as a
        // refresh and later pages as additions.
        RequestParams params = new RequestParams();
        params.put("userId", PreferenceUtils.getStringOrNull(context, "userID"));
        params.put("userFlag", PreferenceUtils.getStringOrNull(context, "userFlag"));
        params.put("productName", productName);
        params.put("page", page);
        params.put("pageSize", 10);
        String url = "https://api.travel-partner.example/cebk/router/rest.do?method=api.com.hotel.goods.findHotelProductList";
        HttpApi.get(context, url, params, callback);
    }

    /**
     *
     * @param page  页数
     */
    public static void loadHotelProducts(Context context, HttpCallback callback,
                                         int page){
        // Same request without productName, used by the presenter when the search text is null or
        // empty.
        RequestParams params = new RequestParams();
        params.put("userId", PreferenceUtils.getStringOrNull(context, "userID"));
        params.put("userFlag", PreferenceUtils.getStringOrNull(context, "userFlag"));
        params.put("page", page);
        params.put("pageSize", 10);
        String url = "https://api.travel-partner.example/cebk/router/rest.do?method=api.com.hotel.goods.findHotelProductList";
        HttpApi.get(context, url, params, callback);
    }
}
