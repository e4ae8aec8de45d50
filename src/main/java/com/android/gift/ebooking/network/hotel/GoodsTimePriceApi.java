/*
 * Builds request parameters for reading and editing a hotel goods item's per-day price and stock,
 * and sends both requests through HttpApi.get with the caller's HttpCallback. Each call reads the
 * stored userFlag preference. The edit call also reads userID and copies every field of a
 * CommitGoodsTimePriceBean. Nothing is kept between calls, so the two methods can be called in any
 * order.
 */
package com.android.gift.ebooking.network.hotel;

import android.content.Context;

import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.product.hotel.bean.CommitGoodsTimePriceBean;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.alsaria.networksdk.RequestParams;

/**
 * 调整房态价格API定义
 */

public class GoodsTimePriceApi {

    /**
     * 获取商品时间价格
     */
    public static void loadGoodsTimePrice(Context context, HttpCallback callback,
                                          String suppGoodsId,
                                          String supplierId,
                                          String startTime,
                                          String endTime) {
        // The date range is sent as startDate and endDate exactly as given, and supplierId comes
        // from the caller rather than from preferences; HotelTimePricePresenter passes strings
        // built by CalendarUtils.formatDate.
        RequestParams params = new RequestParams();
        params.put("userFlag", PreferenceUtils.getStringOrNull(context, "userFlag"));
        params.put("suppGoodsId", suppGoodsId);
        params.put("supplierId", supplierId);
        params.put("startDate", startTime);
        params.put("endDate", endTime);
        String url = "https://api.travel-partner.example/cebk/router/rest.do?method=api.com.hotel.goods.findGoodsTimePrice";
        HttpApi.get(context, url, params, callback);
    }

    /**
     * 修改商品时间价格
     */
    public static void editGoodsTimePrice(Context context, HttpCallback callback,
                                          CommitGoodsTimePriceBean bean) {
        // Each bean field is copied under the same parameter name, so the keys here, not the
        // bean's field names, decide what the server receives.
        RequestParams params = new RequestParams();
        params.put("supplierId", bean.supplierId);
        params.put("suppGoodsId", bean.suppGoodsId);
        params.put("startDate", bean.startDate);
        params.put("endDate", bean.endDate);
        params.put("weekDays", bean.weekDays);
        params.put("stock", bean.stock);
        params.put("payTarget", bean.payTarget);
        params.put("isSetStock", bean.isSetStock);
        params.put("isSetStockStatus", bean.isSetStockStatus);
        params.put("productId", bean.productId);
        params.put("auditStatus", bean.auditStatus);
        params.put("stockStatus", bean.stockStatus);
        params.put("stockFlag", bean.stockFlag);
        params.put("categoryId", bean.categoryId);
        params.put("bu", bean.bu);
        params.put("isDays", bean.isDays);
        // User identity is read from stored preferences when the request is built, not taken from
        // the bean.
        params.put("userFlag", PreferenceUtils.getStringOrNull(context, "userFlag"));
        params.put("userId", PreferenceUtils.getStringOrNull(context, "userID"));
        // 申请类型为调整状态审批
        params.put("applyType", "STATUS_AUDIT");
        String url = "https://api.travel-partner.example/cebk/router/rest.do?method=api.com.hotel.goods.ebkEditSuppGoodsTimePrice";
        HttpApi.get(context, url, params, callback);

    }
}
