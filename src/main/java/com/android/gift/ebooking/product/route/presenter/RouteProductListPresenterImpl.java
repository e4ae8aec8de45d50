/*
 * Loads one page of route products and delivers the result to a RouteProductListView.
 * loadProductList wraps the view in an HttpCallback, passes the filters to RouteProductListApi,
 * and parses the response JSON into RouteProductListResponse. Page 1 always ends in
 * onProductsRefreshed and any other page in onProductsLoaded, whether or not data came back.
 * Transport errors go to onError instead.
 */
package com.android.gift.ebooking.product.route.presenter;

import android.content.Context;

import com.android.gift.ebooking.product.route.api.RouteProductListApi;
import com.android.gift.ebooking.product.route.contract.RouteProductListPresenter;
import com.android.gift.ebooking.product.route.contract.RouteProductListView;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.product.route.bean.RouteProductListResponse;
import com.android.gift.ebooking.utils.JsonUtils;

public class RouteProductListPresenterImpl implements RouteProductListPresenter {

    private Context context;
    private RouteProductListView view;

    public RouteProductListPresenterImpl(Context context, RouteProductListView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * saleFlag and cancelFlag arrive in the opposite order from the API signature and are swapped
     * back at the call below. page is final so the callback can read it.
     */
    public void loadProductList(String productId,
                                String categoryId,
                                String subCategoryId,
                                String productName,
                                boolean saleFlag,
                                boolean cancelFlag,
                                final int page) {
        HttpCallback callback = new HttpCallback(false) {
            @Override
            public void onError(int errorCode, Throwable e) {
                view.onError(e);
            }

            @Override
            public void onContent(String content) {
                RouteProductListResponse response = JsonUtils.fromJson(content, RouteProductListResponse.class);
                // Only code 1 counts as success, and response.data is passed on even if it is
                // null.
                if(response != null && response.getCode() == 1) {
                    if (page == 1) {
                        view.onProductsRefreshed(response.data);
                    } else {
                        view.onProductsLoaded(response.data);
                    }
                } else { // 请求失败或无数据
                    if (page == 1) {
                        view.onProductsRefreshed(null);
                    } else {
                        view.onProductsLoaded(null);
                    }
                }
            }
        };
        RouteProductListApi.queryRouteProductList(context, callback, productId, categoryId, subCategoryId, productName, cancelFlag, saleFlag, page);
    }
}
