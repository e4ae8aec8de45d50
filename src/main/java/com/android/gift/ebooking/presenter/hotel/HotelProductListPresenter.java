/*
 * Loads pages of hotel products, optionally filtered by name, and tells a HotelProductListView
 * whether to replace or extend its list. The page number captured by the callback picks
 * onProductsRefreshed or onProductsLoaded. The reply's hasNextPage flag is passed along with the
 * list.
 */
package com.android.gift.ebooking.presenter.hotel;

import android.content.Context;
import android.text.TextUtils;

import com.android.gift.ebooking.network.hotel.HotelProductApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.product.hotel.bean.HotelProductListResponse;
import com.android.gift.ebooking.product.hotel.ui.HotelProductListView;
import com.android.gift.ebooking.utils.JsonUtils;

/**
 * 酒店产品列表的请求管理类(含搜索)
 */
public class HotelProductListPresenter {
    private Context context;
    private HotelProductListView view;

    public HotelProductListPresenter(Context context, HotelProductListView view) {
        this.context = context;
        this.view = view;
    }


    /**
     * 产品列表的请求
     * @param productName 产品名
     * @param page  页数
     */
    public void loadProducts(String productName, int page){
        HttpCallback callback = new HttpCallback(false) {
            @Override
            public void onError(int errorNo, Throwable e) {
                view.onProductFailure(e);
            }

            @Override
            public void onContent(String content) {
                HotelProductListResponse response =
                        JsonUtils.fromJson(content, HotelProductListResponse.class);

                // 加载失败，或者没有产品
                if (response == null
                        || response.data == null) {
                    // Only a missing response or missing data counts as an error here; the message
                    // asks the user to check the details and try again.
                    view.onProductError("没找到相应的产品，请核对信息后重试");
                } else {
                    // Page 1 replaces the list and any other page extends it. An empty or null
                    // product list is passed on unchanged rather than reported as an error.
                    if (page == 1) {
                        view.onProductsRefreshed(response.data.ebkHotelProductVOs,
                                response.data.hasNextPage);
                    } else {
                        view.onProductsLoaded(response.data.ebkHotelProductVOs,
                                response.data.hasNextPage);
                    }
                }
            }
        };
        // A null or empty name sends the unfiltered request.
        if (!TextUtils.isEmpty(productName)) {
            HotelProductApi.loadHotelProductsByName(context, callback, productName, page);
        } else {
            HotelProductApi.loadHotelProducts(context, callback, page);
        }
    }
}
