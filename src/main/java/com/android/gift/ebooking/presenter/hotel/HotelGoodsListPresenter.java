/*
 * Loads the sellable goods of one product and reports the outcome to a HotelGoodsListView. It
 * checks connectivity first. It then sends the request through SupplierGoodsApi and parses the
 * JSON reply into HotelGoodsListResponse.
 */
package com.android.gift.ebooking.presenter.hotel;

import android.content.Context;

import com.android.gift.ebooking.network.hotel.SupplierGoodsApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.product.hotel.bean.HotelGoodsListResponse;
import com.android.gift.ebooking.product.hotel.ui.HotelGoodsListView;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.NetworkUtils;

/**
 * 可售卖产品的请求管理类
 */

public class HotelGoodsListPresenter {

    private Context context;
    private HotelGoodsListView view;

    public HotelGoodsListPresenter(Context context, HotelGoodsListView view) {
        this.context = context;
        this.view = view;
    }

    public void loadGoodsList(String productId) {

        // Without a network no request is made, and onGoodsFailure receives null instead of an
        // exception.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            view.onGoodsFailure(null);
            return;
        }
        HttpCallback callback = new HttpCallback(false) {
            @Override
            public void onError(int errorNo, Throwable e) {
                // Request errors pass the Throwable to the view unchanged.
                view.onGoodsFailure(e);
            }

            @Override
            public void onContent(String content) {
                HotelGoodsListResponse response =
                        JsonUtils.fromJson(content, HotelGoodsListResponse.class);

                // 加载失败，或者没有产品
                if (response == null
                        || response.data == null
                        || response.data.ebkHotelGoodsVOs == null
                        || response.data.ebkHotelGoodsVOs.size() <= 0) {
                    // A reply that fails to parse, has no data, or lists no goods is reported with
                    // the text for "no data for now".
                    view.onGoodsError("暂无数据");
                    return;
                }
                view.onGoodsLoaded(response.data.ebkHotelGoodsVOs);
            }
        };
        SupplierGoodsApi.loadSuppGoods(context, callback, productId);
    }
}
